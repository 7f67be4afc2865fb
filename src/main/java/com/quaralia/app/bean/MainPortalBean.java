/*
 * Describes a portal choice in the drawer for QMUI's section list, holding a title, portalguid,
 * icons and a selected flag, with img_btn_selected as the default right icon. Each instance gets a
 * random UUID at construction. uuid decides identity, and the icons, title and selection decide
 * content.
 */
package com.quaralia.app.bean;

import android.text.TextUtils;

import com.quaralia.workplatform.dzjy.ytggzy.R;

import com.qmuiteam.qmui.widget.section.QMUISection;

import java.io.Serializable;
import java.util.UUID;

/**
 * 侧边菜单portal数据
 */
public class MainPortalBean implements QMUISection.Model<MainPortalBean>, Serializable {
    /**
     * uuid 自动生成
     */
    public String uuid = "";
    /**
     * 条目标题
     */
    public String title = "";
    /**
     * cloneForDiff leaves this at the constructor's empty string, and isSameContent ignores it, so
     * two entries differing only here compare equal in content.
     */
    public String portalguid = "";
    /**
     * 条目图标
     */
    public Object icon = R.drawable.ic_subdirectory_arrow_right_grey_24dp;
    /**
     * 右侧图标
     */
    public Object rightIcon = R.mipmap.img_btn_selected;
    public boolean selected = false;

    /**
     * Each instance gets a fresh uuid, so separately built entries never match in isSameItem
     * unless uuid is copied.
     */
    public MainPortalBean() {
        uuid = UUID.randomUUID().toString();
    }

    public Object getIcon() {
        return icon;
    }

    public String getPortalguid() {
        return portalguid;
    }

    public Object getRightIcon() {
        return rightIcon;
    }

    public String getTitle() {
        return title;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setIcon(Object icon) {
        this.icon = icon;
    }

    public void setPortalguid(String portalguid) {
        this.portalguid = portalguid;
    }

    public void setRightIcon(Object rightIcon) {
        this.rightIcon = rightIcon;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "MainDrawerItemBean{" +
                "uuid='" + uuid + '\'' +
                ", title='" + title + '\'' +
                ", icon=" + icon +
                ", rightIcon=" + rightIcon +
                ", selected=" + selected +
                '}';
    }

    @Override
    public MainPortalBean cloneForDiff() {
        // The copy shares uuid with this entry, so it counts as the same item, while its own
        // selected value lets a later toggle register as a content change.
        MainPortalBean newBean = new MainPortalBean();
        newBean.icon = icon;
        newBean.title = title;
        newBean.uuid = uuid;
        newBean.rightIcon = rightIcon;
        newBean.selected = selected;
        return newBean;
    }

    @Override
    public boolean isSameContent(MainPortalBean newBean) {
        if (!isSameItem(newBean))
            return false;
        boolean same = true;
        // Null icons on this side are skipped and match anything on newBean; the title comparison
        // tolerates null and selected must be equal.
        if (icon != null) {
            same &= icon.equals(newBean.icon);
        }
        if (rightIcon != null) {
            same &= rightIcon.equals(newBean.rightIcon);
        }
        same &= TextUtils.equals(title, newBean.title);
        same &= selected == newBean.selected;
        return same;
    }

    @Override
    public boolean isSameItem(MainPortalBean newBean) {
        if (newBean == null)
            return false;
        return TextUtils.equals(uuid, newBean.uuid);
    }
}
