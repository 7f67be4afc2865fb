/*
 * Holds the selection state of a person picker and drives its flow from preset input to activity
 * result. start reads the builder, fetchSelectedData parses the builder's preset range, users,
 * departments and disabled ids into shared ordered sets, and finishWithResult serializes those
 * sets into the activity's result Intent. Tab fragments are created on demand, and the getters
 * hand them these same set objects, so every tab reads and changes one selection. start must run
 * first because loadSelectedData, getSelectedCount and finishWithResult read builder. The Rx
 * parsing chain is kept in disposables so that onDestroy can cancel it.
 */
package app.chooseperson.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.quaralia.app.widget.chooseperson.bean.ChatGroupBean;
import com.quaralia.app.widget.chooseperson.bean.OUBean;
import com.quaralia.app.widget.chooseperson.bean.Selectable;
import com.quaralia.app.widget.chooseperson.bean.UserBean;
import com.quaralia.app.widget.chooseperson.view.fragment.ChooseChatGroupFragment;
import com.quaralia.app.widget.chooseperson.view.fragment.ChooseGroupFragment;
import com.quaralia.app.widget.chooseperson.view.fragment.ChooseMainFragment;
import com.quaralia.app.widget.chooseperson.view.fragment.ChoosePersonFragment;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import app.chooseperson.contract.ChooseBuilder;
import platform.mobile.app.widget.chooseperson.contract.ChooseDataSource;
import platform.mobile.app.widget.chooseperson.contract.ChoosePresenter;
import app.chooseperson.common.ChooseTab;
import app.chooseperson.common.ChooseView;
import platform.mobile.app.widget.chooseperson.model.ChooseDataSourceImpl;
import app.chooseperson.fragment.base.ChooseFragmentBase;
import core.net.ResponseCallback;
import core.util.common.ToastUtil;
import ui.base.page.BaseView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function4;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class ChoosePersonPresenter implements ChoosePresenter {
    /**
     * Collects the subscription made by fetchSelectedData so that onDestroy can dispose it.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Selected departments. A LinkedHashSet drops duplicates as the beans' equality decides and
     * keeps insertion order, and moveSelectedToEnd relies on that order.
     */
    public final LinkedHashSet<OUBean> ous = new LinkedHashSet<>();
    /**
     * Selected users, filled from builder input, setSelection or per-department loading. Order is
     * kept for the result JSON.
     */
    public final LinkedHashSet<UserBean> users = new LinkedHashSet<>();
    /**
     * Guids or sequence ids that may not be selected. fetchSelectedData matches both userguid and
     * sequenceid against this list.
     */
    public final ArrayList<String> disabledIds = new ArrayList<>();
    public final LinkedHashSet<ChatGroupBean> chatGroups = new LinkedHashSet<>();

    /**
     * Stays null until start copies it from the view.
     */
    public ChooseBuilder builder;
    /**
     * The department tree limiting the choice. It is set only when the builder supplies a range,
     * and a non-null value switches finishWithResult to the range path.
     */
    public OUBean rangeOu;
    /**
     * One cached fragment per tab, filled lazily by getFragment.
     */
    public final Map<ChooseTab, ChooseFragmentBase> fragments = new HashMap<>();
    /**
     * Plain Gson used for parsing input. finishWithResult builds its own configured instance for
     * output.
     */
    public final Gson gson;

    public final ChooseView view;
    public final ChooseDataSource dataSource;
    public final BaseView host;

    public ChoosePersonPresenter(ChooseView view, BaseView host) {
        this.view = view;
        this.host = host;
        // Each presenter creates its own data source instead of receiving one.
        dataSource = new ChooseDataSourceImpl();
        gson = new Gson();
    }

    @Override
    public void start() {
        // Must run before the selection is loaded or counted, because those methods read builder.
        builder = view.getBuilder();
    }

    @Override
    public Map<ChooseTab, ChooseFragmentBase> getFragmentMap() {
        return fragments;
    }

    @Override
    public LinkedHashSet<OUBean> getOus() {
        return ous;
    }

    @Override
    public LinkedHashSet<UserBean> getUsers() {
        return users;
    }

    @Override
    public LinkedHashSet<ChatGroupBean> getChatGroups() {
        return chatGroups;
    }

    @Override
    public ChooseFragmentBase getFragment(ChooseTab tab) {
        // Lazily creates each tab's fragment once. A later call for the same tab returns the
        // cached instance without attaching it again.
        ChooseFragmentBase fragment = fragments.get(tab);
        if (null == fragment) {
            switch (tab) {
                case Main:
                    fragment = new ChooseMainFragment();
                    break;
                case Organization:
                    fragment = ChoosePersonFragment.newInstance(1);
                    break;
                case PublicGroup:
                    fragment = ChooseGroupFragment.newInstance(1);
                    break;
                case MyGroup:
                    fragment = ChooseGroupFragment.newInstance(0);
                    break;
                case MyDept:
                    fragment = ChoosePersonFragment.newInstance(2);
                    break;
                case Range:
                    fragment = ChoosePersonFragment.newInstance(3);
                    // The range is passed only if it was already parsed when this fragment was
                    // first created. A fragment made earlier keeps no range.
                    if (null != rangeOu) {
                        ((ChoosePersonFragment) fragment).setRangeOu(rangeOu);
                    }
                    break;
                case ChatGroup:
                    fragment = new ChooseChatGroupFragment();
                    break;
            }
            // Caching before returning makes attachFragment run once per tab.
            fragments.put(tab, fragment);
            view.attachFragment(fragment);
        }
        return fragment;
    }

    @Override
    public void onDestroy() {
        // Cancels the pending parse chain. Callbacks passed to the data source are not tracked
        // here.
        disposables.dispose();
    }

    @Override
    public void finishWithResult(Activity activity, final ResponseCallback callback) {
        // Selection flags and the nested department lists are left out of the result JSON
        final Gson gson = new GsonBuilder().addSerializationExclusionStrategy(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                String fieldName = f.getName();
                if ("selected".equals(fieldName) || "canSelect".equals(fieldName)) {
                    String className = f.getDeclaredClass().getName();
                    if (!boolean.class.getName().equals(className)) {
                        return false;
                    }
                    return f.getDeclaringClass().getName().equals(Selectable.class.getName());
                } else if ("userlist".equals(fieldName) || "oulist".equals(fieldName)) {
                    return f.getDeclaringClass().getName().equals(OUBean.class.getName());
                }
                return false;
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        }).create();
        final Intent intent = new Intent();
        if (null != rangeOu) {
            // A copy is iterated because collectUsers adds nested departments to ous itself, and
            // adding to the set being iterated would throw ConcurrentModificationException. For
            // example, if A holds B and B holds user u, ous becomes {A, B} and users gains u if u
            // is selectable.
            collectUsers(new ArrayList<>(ous), ous, users);
            if (builder.isOnlyOu()) {
                // When only departments are wanted, users gathered from the tree are dropped, so
                // resultData is written as an empty array.
                users.clear();
            }
            intent.putExtra("resultData", gson.toJson(users));
            intent.putExtra("ouData", gson.toJson(ous));
            activity.setResult(Activity.RESULT_OK, intent);
            if (null != callback) {
                callback.onResponse(null);
            }
        } else if (builder.isOnlyOu()) {
            // Without a range, a department-only result holds just ouData. Users and chat groups
            // are not written.
            intent.putExtra("ouData", gson.toJson(ous));
            activity.setResult(Activity.RESULT_OK, intent);
            if (null != callback) {
                callback.onResponse(null);
            }
        } else {
            // Otherwise the users of every selected department are fetched first, and the result
            // is written only after the last one arrives.
            loadUsersFrom(null, 0, new ResponseCallback() {
                @Override
                public void onResponse(Object object) {
                    innerFinishWithResult(activity, gson, intent, callback);
                }

                @Override
                public void onFailure(int errorCode, String errorDesc, JsonObject error) {
                    if (null != callback) {
                        callback.onFailure(errorCode, errorDesc, error);
                    }
                }
            });
        }
    }

    private void innerFinishWithResult(Activity activity, Gson gson, Intent intent, final ResponseCallback callback) {
        // Empty display names and usernames are filled from getUsername() so that each user in the
        // JSON carries both.
        for (UserBean bean : users) {
            if (TextUtils.isEmpty(bean.displayname)) {
                bean.displayname = bean.getUsername();
            }
            if (TextUtils.isEmpty(bean.username)) {
                bean.username = bean.getUsername();
            }
        }

        intent.putExtra("resultData", gson.toJson(users));
        intent.putExtra("ouData", gson.toJson(ous));
        final ArrayList<ChatGroupBean> groupData = new ArrayList<>();
        final ArrayList<ChatGroupBean> talkData = new ArrayList<>();
        // A chat group with a roomid goes to talkData, and one with a groupid goes to groupData. A
        // group with both ids appears in both lists.
        for (ChatGroupBean bean : chatGroups) {
            if (!TextUtils.isEmpty(bean.roomid)) {
                talkData.add(bean);
            }
            if (!TextUtils.isEmpty(bean.groupid)) {
                groupData.add(bean);
            }
        }
        intent.putExtra("groupData", gson.toJson(groupData));
        intent.putExtra("talkData", gson.toJson(talkData));
        activity.setResult(Activity.RESULT_OK, intent);
        if (null != callback) {
            callback.onResponse(null);
        }
    }

    @Override
    public int getSelectedCount() {
        // Example: 2 users, one department holding 5 users and 1 chat group give 2+1+1=4 when
        // counting by department, or 2+5+1=8 otherwise.
        int count = users.size();
        if (builder.isCountByOu()) {
            count += ous.size();
        } else {
            for (OUBean bean : ous) {
                count += bean.getUserCount();
            }
        }
        return count + chatGroups.size();
    }

    @Override
    public boolean hasSelection() {
        // True as soon as any of the three sets is non-empty, whatever builder's counting mode is.
        return (getUsers().size() + getOus().size() + getChatGroups().size()) > 0;
    }

    // Flattens the department tree: selectable users and all departments go into the target sets
    public final void collectUsers(Collection<OUBean> subOus, LinkedHashSet<OUBean> targetOu, LinkedHashSet<UserBean> targetUser) {
        // An empty collection ends the recursion.
        if (subOus.size() <= 0) {
            return;
        }
        for (OUBean o : subOus) {
            for (UserBean u : o.userlist) {
                // Users with canSelect false are left out of the result, though their department
                // is still added.
                if (u.canSelect) {
                    targetUser.add(u);
                }
            }
            // The parent is added before its children, so ous lists a department ahead of its
            // sub-departments.
            targetOu.add(o);
            collectUsers(o.oulist, targetOu, targetUser);
            // Clearing after the descent empties each bean's own lists, so the input tree is
            // changed in place. The beans stay flat even if a later exclusion rule lets the lists
            // through.
            o.oulist.clear();
            o.userlist.clear();
        }
    }

    @Override
    public void loadSelectedData(final ResponseCallback callback) {
        if (null == builder) {
            if (null != callback) {
                // Fails with code 0 when start has not run, without touching the sets.
                callback.onFailure(0, "builder is null !", null);
            }
            return;
        }
        fetchSelectedData(builder, callback);
    }

    public final void fetchSelectedData(final ChooseBuilder builder, final ResponseCallback callback) {
        // builder.getRange() is read right away on the calling thread. The parsing in map runs on
        // the computation scheduler set on the zip below.
        Flowable<Boolean> rangeFlowable = Flowable.just(builder.getRange())
                .map(new Function<String, Boolean>() {
                    @Override
                    public Boolean apply(String range) throws Exception {
                        if (TextUtils.isEmpty(range)) {
                            return true;
                        }
                        JsonObject object = gson.fromJson(range, JsonObject.class);
                        // A fresh Gson converts the parsed JsonObject into the range tree, and the
                        // root is given a fixed display name before it is stored in the field.
                        OUBean rangeOu = new Gson().fromJson(object, OUBean.class);
                        rangeOu.ouname = "选择范围";
                        ChoosePersonPresenter.this.rangeOu = rangeOu;
                        return true;
                    }
                });

        Flowable<Boolean> usersFlowable = Flowable.just(builder.getUsersJson())
                .map(new Function<String, Boolean>() {
                    @Override
                    public Boolean apply(String usersJson) throws Exception {
                        if (TextUtils.isEmpty(usersJson)) {
                            return true;
                        }
                        // The type of the first element decides the format. An array of objects is
                        // read as full UserBeans, and an array of strings is read as bare guids.
                        ArrayList result = gson.fromJson(usersJson, ArrayList.class);
                        if (result.size() > 0) {
                            Object item = result.get(0);
                            if (item instanceof Map) {
                                List<UserBean> userBeans = gson.fromJson(usersJson, new TypeToken<List<UserBean>>() {
                                }.getType());
                                users.addAll(userBeans);
                            } else if (item instanceof String) {
                                ArrayList<String> stringList = (ArrayList<String>) result;
                                for (String s : stringList) {
                                    if (TextUtils.isEmpty(s)) {
                                        continue;
                                    }
                                    UserBean bean = new UserBean();
                                    // A bean built from a guid alone carries only userguid. Empty
                                    // strings are skipped.
                                    bean.userguid = s;
                                    users.add(bean);
                                }
                            }
                        }

                        // Marks every user in the set as selected, including any added earlier by
                        // setSelection.
                        for (UserBean user : users) {
                            user.selected = true;
                        }
                        return true;
                    }
                });

        Flowable<Boolean> ousFlowable = Flowable.just(builder.getOus())
                .map(new Function<String, Boolean>() {
                    @Override
                    public Boolean apply(String s) throws Exception {
                        if (TextUtils.isEmpty(s)) {
                            return true;
                        }
                        ArrayList result = gson.fromJson(s, ArrayList.class);
                        if (result.size() > 0) {
                            Object item = result.get(0);
                            if (item instanceof Map) {
                                // As with users, objects become full OUBeans and strings become
                                // beans holding only ouguid. Unlike the user branch, empty strings
                                // are not skipped here.
                                List<OUBean> ouBeans = gson.fromJson(s, new TypeToken<List<OUBean>>() {
                                }.getType());
                                ous.addAll(ouBeans);
                            } else if (item instanceof String) {
                                for (String guid : (ArrayList<String>) result) {
                                    OUBean ouBean = new OUBean();
                                    ouBean.ouguid = guid;
                                    ous.add(ouBean);
                                    // Department-only mode without a range has no tree to complete
                                    // these bare beans from, so a toast is shown for each guid.
                                    if (builder.isOnlyOu() && null == rangeOu) {
                                        ToastUtil.show("已选部门数据不完整!");
                                    }
                                }
                            }
                        }

                        for (OUBean bean : ous) {
                            bean.selected = true;
                        }

                        return true;
                    }
                });


        Flowable<Boolean> disabledFlowable = Flowable.just(builder.getDisabledIds())
                .map(new Function<String, Boolean>() {
                    @Override
                    public Boolean apply(String s) throws Exception {
                        if (!TextUtils.isEmpty(s)) {
                            ArrayList data = gson.fromJson(s, ArrayList.class);
                            if (data.size() > 0) {
                                Object item = data.get(0);
                                // For object entries, userguid is taken, falling back to
                                // sequenceid. Entries with neither are ignored, and ids from
                                // earlier calls stay in the list.
                                if (item instanceof Map) {
                                    for (Object item2 : data) {
                                        Map map = (Map) item2;
                                        String userGuid = (String) map.get("userguid");
                                        if (!TextUtils.isEmpty(userGuid)) {
                                            disabledIds.add(userGuid);
                                        } else {
                                            String sequenceid = (String) map.get("sequenceid");
                                            if (!TextUtils.isEmpty(sequenceid)) {
                                                disabledIds.add(sequenceid);
                                            }
                                        }
                                    }
                                } else if (item instanceof String) {
                                    // A string list replaces the whole list instead of appending
                                    // to it.
                                    disabledIds.clear();
                                    disabledIds.addAll(data);
                                }

                                // A user becomes unselectable when either its userguid or its
                                // sequenceid is listed. Example: with disabled ids ["a"], users
                                // with guids a and b get canSelect false and true.
                                for (UserBean user : users) {
                                    user.canSelect = !disabledIds.contains(user.userguid) && !disabledIds.contains(user.sequenceid);
                                }
                            }


                        }
                        return true;
                    }
                });

        // zip waits for one value from each of the four parsers. Each returns true, so the
        // combined flag is true unless a parser throws.
        Disposable disposable = Flowable.zip(rangeFlowable, usersFlowable, ousFlowable, disabledFlowable, new Function4<Boolean, Boolean, Boolean,
                Boolean, Boolean>() {
            @Override
            public Boolean apply(Boolean rangeResult, Boolean usersResult, Boolean ousResult, Boolean disabledResult) throws Exception {
                // Reorders the selection by the range tree only after all parsing is done, when
                // users and ous are complete.
                moveSelectedToEnd(rangeOu);
                return rangeResult && usersResult && ousResult && disabledResult;
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean s) throws Exception {
                        if (s) {
                            // Hands the parsed users to the data source, and the load callback is
                            // told only after that call answers.
                            dataSource.loadSelectedUsers(host.getContext(), users, new ResponseCallback() {
                                @Override
                                public void onResponse(Object object) {
                                    // With this builder flag on, users without a sequenceid are
                                    // dropped after loading. Removal goes through a separate list
                                    // because removing while iterating the set would throw.
                                    if (builder.isFilterNoSequence()) {
                                        List<UserBean> removes = new ArrayList<>();
                                        for (UserBean user : users) {
                                            if (TextUtils.isEmpty(user.sequenceid)) {
                                                removes.add(user);
                                            }
                                        }
                                        users.removeAll(removes);
                                    }
                                    if (null != callback) {
                                        callback.onResponse(null);
                                    }
                                }

                                @Override
                                public void onFailure(int errorCode, String errorDesc, JsonObject error) {
                                    if (null != callback) {
                                        callback.onFailure(errorCode, errorDesc, error);
                                    }
                                }
                            });
                        } else {
                            // Throwing here sends the failure to the error consumer below.
                            throw new Exception("数据解析异常!");
                        }
                    }

                },
                new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        if (null != callback) {
                            // Any parse error, such as malformed JSON in one of the builder
                            // strings, reaches the callback with code 0 and the exception message.
                            callback.onFailure(0, e.getMessage(), null);
                        }
                        e.printStackTrace();
                    }

                }
        );
        disposables.add(disposable);
    }

    // Re-inserts selected users and departments that appear in the range tree, following the tree's order
    public final void moveSelectedToEnd(OUBean ou) {
        // Checks the field, not the parameter. The recursive calls pass sub-departments, which are
        // used only once a range exists.
        if (null == rangeOu) {
            return;
        }
        for (UserBean bean : ou.userlist) {
            if (users.contains(bean)) {
                // Removing and re-adding moves the element to the end of the LinkedHashSet.
                // Example: users {x, y, z} with the range tree listing z then x end as {y, z, x}.
                users.remove(bean);
                users.add(bean);
            }
        }
        for (OUBean bean : ou.oulist) {
            if (ous.contains(bean)) {
                ous.remove(bean);
                ous.add(bean);
            }
            // Descends depth-first, so the moved items end in the tree's order.
            moveSelectedToEnd(bean);
        }
    }

    // Loads the users of each selected department one after another, starting at index
    public void loadUsersFrom(final List<OUBean> allOus, final int index, final ResponseCallback callback) {
        List<OUBean> allOuBeans = allOus;
        // A null list marks the first call. It snapshots ous, so the users added later do not
        // change the walk, and it shows the loading indicator once.
        if (null == allOuBeans) {
            allOuBeans = new ArrayList<>(ous);
            host.showLoading();
        }
        // An out-of-range index, such as 0 with no selected departments, answers the callback at
        // once.
        if (index >= 0 && index < allOuBeans.size()) {
            OUBean bean = allOuBeans.get(index);
            final List<OUBean> snapshot = allOuBeans;
            dataSource.loadUsersOf(host.getContext(), bean.ouguid, new ResponseCallback<List<UserBean>>() {
                @Override
                public void onResponse(List<UserBean> data) {
                    // Each response is merged into users, which drops duplicates, and then the
                    // next index is requested. Three departments are loaded as 0, 1 and 2,
                    // strictly one after another.
                    users.addAll(data);
                    if ((index + 1) < snapshot.size()) {
                        loadUsersFrom(snapshot, index + 1, callback);
                    } else {
                        // The sequence-id filter runs only after the last department, the same
                        // filter fetchSelectedData applies.
                        if (builder.isFilterNoSequence()) {
                            List<UserBean> removes = new ArrayList<>();
                            for (UserBean user : users) {
                                if (TextUtils.isEmpty(user.sequenceid)) {
                                    removes.add(user);
                                }
                            }
                            users.removeAll(removes);
                        }
                        if (null != callback) {
                            callback.onResponse(null);
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorDesc, JsonObject error) {
                    callback.onFailure(errorCode, errorDesc, error);
                }
            });
        } else if (null != callback) {
            callback.onResponse(null);
        }
    }

    @Override
    public void setSelection(ArrayList<OUBean> ousIn, ArrayList<UserBean> usersIn, ArrayList<ChatGroupBean> groupsIn) {
        // The existing set objects are refilled rather than replaced, so references that fragments
        // hold from the getters stay valid.
        ous.clear();
        ous.addAll(ousIn);
        users.clear();
        users.addAll(usersIn);
        chatGroups.clear();
        chatGroups.addAll(groupsIn);

    }

    @Override
    public ArrayList<String> getDisabledIds() {
        // Returns the live list, so callers see later parsing and can change it.
        return disabledIds;
    }

}
