package modules.widget.ui.list.section;

import com.qmuiteam.qmui.widget.section.QMUISection;

import java.util.List;

/**
 * One section of a sectioned list: a header and its items, folded or not.
 */
public class Section<H extends QMUISection.Model<H>, I extends QMUISection.Model<I>> extends QMUISection<H, I> {

    public Section(H header, List<I> items, boolean fold) {
        super(header, items, fold);
    }

    public boolean isExpand() {
        return !isFold();
    }
}
