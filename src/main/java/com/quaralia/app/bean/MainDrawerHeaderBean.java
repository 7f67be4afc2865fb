/*
 * Describes a drawer section header for QMUI's section list, made of a title plus fold and unfold
 * icons, with each instance identified by a random UUID set at construction. The diff methods
 * treat uuid as identity and the title and icons as content.
 */
package com.quaralia.app.bean;

import android.text.TextUtils;

import com.quaralia.workplatform.dzjy.ytggzy.R;

import com.qmuiteam.qmui.widget.section.QMUISection;

import java.io.Serializable;
import java.util.UUID;

/**
 * 侧边菜单二级标题栏实体类
 */
public class MainDrawerHeaderBean implements QMUISection.Model<MainDrawerHeaderBean>, Serializable {
    /**
     * uuid 自动生成
     */
    public String uuid = "";
    /**
     * 标题
     */
    public String title = "";
    /**
     * 折叠图标
     */
    public Object foldIcon = null;
    /**
     * 展开图标，默认为R.mipmap.img_nav_pulldown
     */
    public Object unfoldIcon = R.mipmap.img_nav_pulldown;

    /**
     * Each new header gets a fresh uuid, so two headers built separately are not the same item
     * even when their titles match.
     */
    public MainDrawerHeaderBean() {
        uuid = UUID.randomUUID().toString();
    }

    public Object getFoldIcon() {
        return foldIcon;
    }

    public String getTitle() {
        return title;
    }

    public Object getUnfoldIcon() {
        return unfoldIcon;
    }

    public String getUuid() {
        return uuid;
    }

    public void setFoldIcon(Object foldIcon) {
        this.foldIcon = foldIcon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnfoldIcon(Object unfoldIcon) {
        this.unfoldIcon = unfoldIcon;
    }

    @Override
    public String toString() {
        return "MainDrawerHeaderBean{" +
                "uuid='" + uuid + '\'' +
                ", title='" + title + '\'' +
                ", foldIcon=" + foldIcon +
                ", unfoldIcon=" + unfoldIcon +
                '}';
    }

    @Override
    public MainDrawerHeaderBean cloneForDiff() {
        // Copying uuid makes the clone and this header the same item, while later edits to the
        // title or icons on either show up in isSameContent.
        MainDrawerHeaderBean newBean = new MainDrawerHeaderBean();
        newBean.foldIcon = foldIcon;
        newBean.unfoldIcon = unfoldIcon;
        newBean.title = title;
        newBean.uuid = uuid;
        return newBean;
    }

    @Override
    public boolean isSameContent(MainDrawerHeaderBean newBean) {
        if (!isSameItem(newBean))
            return false;
        boolean same = true;
        // An icon that is null on this side is not compared, so a null foldIcon matches any icon
        // on newBean. The title check is null-safe through TextUtils.equals, and a different uuid
        // already returns false above.
        if (foldIcon != null) {
            same &= foldIcon.equals(newBean.foldIcon);
        }
        if (unfoldIcon != null) {
            same &= unfoldIcon.equals(newBean.unfoldIcon);
        }
        same &= TextUtils.equals(title, newBean.title);
        return same;
    }

    @Override
    public boolean isSameItem(MainDrawerHeaderBean newBean) {
        if (newBean == null)
            return false;
        return TextUtils.equals(uuid, newBean.uuid);
    }
}
