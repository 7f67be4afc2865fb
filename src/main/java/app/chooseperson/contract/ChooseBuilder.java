package app.chooseperson.contract;

import android.content.Intent;

/**
 * What a caller of the person chooser asks for, read from the intent extras named by the constants.
 * Absent texts are "" (never null).
 */
public class ChooseBuilder {
    /** Only units are chosen (result "ouData" only). */
    public static final String ONLY_OU = "onlyou";
    /** The selected count counts a unit as one, not as its users. */
    public static final String COUNT_BY_OU = "countbyou";
    /** Users without a sequenceid (no IM account) are dropped from the result. */
    public static final String FILTER_NO_SEQUENCE = "filternosequence";
    /** The pages show the given data without asking the server. */
    public static final String PRELOADED = "preloaded";
    public static final String MULTI_SELECT = "multiselect";
    /** JSON of the unit tree the choice is limited to ({ouguid, ouname, userlist, oulist}). */
    public static final String RANGE = "range";
    /** JSON list of the selected users (objects or userguids). */
    public static final String USERS = "users";
    /** JSON list of the selected units (objects or ouguids). */
    public static final String OUS = "ous";
    /** JSON list of the users that cannot be chosen (objects with userguid / sequenceid, or ids). */
    public static final String DISABLED_IDS = "disabledids";

    public final Intent intent;

    public ChooseBuilder(Intent intent) {
        this.intent = intent == null ? new Intent() : intent;
    }

    public boolean isOnlyOu() {
        return intent.getBooleanExtra(ONLY_OU, false);
    }

    public boolean isCountByOu() {
        return intent.getBooleanExtra(COUNT_BY_OU, false);
    }

    public boolean isFilterNoSequence() {
        return intent.getBooleanExtra(FILTER_NO_SEQUENCE, false);
    }

    public boolean isPreloaded() {
        return intent.getBooleanExtra(PRELOADED, false);
    }

    public boolean isMultiSelect() {
        return intent.getBooleanExtra(MULTI_SELECT, true);
    }

    public String getRange() {
        return text(RANGE);
    }

    public String getUsersJson() {
        return text(USERS);
    }

    public String getOus() {
        return text(OUS);
    }

    public String getDisabledIds() {
        return text(DISABLED_IDS);
    }

    private String text(String key) {
        String value = intent.getStringExtra(key);
        return value == null ? "" : value;
    }
}
