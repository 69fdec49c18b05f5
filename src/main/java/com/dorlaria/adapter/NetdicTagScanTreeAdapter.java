/*
 * Draws the rows of a contact-picker tree whose list mixes contacts, tag groups, organisations,
 * departments, employees, conversation-history entries and friend/group entries. getView works out
 * each row's type with instanceof checks. The type decides the avatar source, whether an arrow or
 * a checkbox is shown, and where the checked state comes from. Every checkbox carries its row item
 * as a tag and shares the inherited onClickListener. Items preset from outside come back checked:
 * for departments the hosting NetdicSelectContactActivity decides this, and for employees the
 * fragment given through setBaseFragment is also told.
 */
package com.dorlaria.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlaria.beans.gen.MpContactsV;
import com.dorlaria.beans.gen.MpConversationHis;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.beans.gen.MpEmployeeUserV;
import com.dorlaria.beans.gen.MpFriendsAndGroups;
import com.dorlaria.beans.gen.MpOrgs;
import com.dorlaria.contact.adapter.TagScanTreeAdapter;
import com.dorlaria.contact.beans.MyContactTagItem;
import com.dorlaria.contact.fragment.BaseFragment;
import com.dorlaria.netdisc.R;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.view.ui.NetdicSelectContactActivity;
import com.dorlaria.view.ui.NetdicTagOrgFragment;

import java.util.List;

/**
 * Subclass of TagScanTreeAdapter that overrides row rendering and asks the hosting activity which
 * departments are preset.
 */
public class NetdicTagScanTreeAdapter extends TagScanTreeAdapter {

    /**
     * Stays null until setBaseFragment is called. It is read only for employees preset from
     * outside, where it is cast to NetdicTagOrgFragment, so any other fragment type fails with a
     * ClassCastException there.
     */
    public BaseFragment baseFragment;
    /**
     * Hands the activity and mixed item list to the base adapter. The inherited activity field is
     * later used for inflating rows and loading avatars.
     */
    public NetdicTagScanTreeAdapter(Activity activity, List<Object> list) {
        super(activity, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Standard holder pattern: a fresh row is inflated once and its child views are cached in
        // a ViewHolder stored as the view's tag. A recycled row just reads that holder back.
        // Because rows are reused, each branch below sets the visibility and check state it
        // depends on.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.netdic_scan_tree_item, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.img_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.text_name);
            holder.arrow = (ImageView) convertView.findViewById(R.id.img_arrow);
            holder.content = (TextView) convertView.findViewById(R.id.text_content);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Object object = getItem(position);
        if (object != null) {
            // Tagging the checkbox with its item lets the shared onClickListener read, from the
            // clicked view alone, which item was toggled.
            holder.checkBox.setTag(object);
            holder.checkBox.setOnClickListener(onClickListener);

            // Contacts are leaves: no arrow and no count, only a checkbox.
            if (object instanceof MpContactsV) {
                holder.arrow.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.content.setVisibility(View.GONE);
                MpContactsV contact = (MpContactsV) object;
                // An empty or null avatar URL falls back to the bundled default avatar instead of
                // calling the image loader.
                if (!TextUtils.isEmpty(contact.contactAvatar)) {
                    ImageLoaderUtils.loadAvatar(activity,holder.avatar, contact.contactAvatar);
                } else {
                    holder.avatar.setImageResource(com.dorlaria.R.drawable.default_avatar);
                }
                // A null or empty name is shown as an empty string, so a recycled row never keeps
                // the previous row's name.
                holder.name.setText(TextUtils.isEmpty(contact.contactName) ? "" : contact.contactName);
                // A contact preset from outside stays enabled and is shown checked.
                if (childHasExistFromOutsideParams(contact.contactSourceId)) {
                    holder.checkBox.setEnabled(true);
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setEnabled(true);
                    // The check state mirrors isChildSelected for contactSourceId. Setting false
                    // explicitly matters because a reused checkbox may still be checked from
                    // another row.
                    if (isChildSelected(contact.contactSourceId)) {
                        holder.checkBox.setChecked(true);
                    } else {
                        holder.checkBox.setChecked(false);
                    }
                }
            } else if (object instanceof MyContactTagItem) {
                holder.arrow.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);
                holder.content.setVisibility(View.VISIBLE);
                MyContactTagItem myContactTagItem = (MyContactTagItem) object;
                holder.avatar.setImageResource(com.dorlaria.R.drawable.default_dept);
                holder.name.setText(TextUtils.isEmpty(myContactTagItem.tagName) ? "" : myContactTagItem.tagName);
                holder.content.setText("(" + myContactTagItem.num + ")");
            } else if (object instanceof MpOrgs) {
                holder.arrow.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);
                holder.content.setVisibility(View.GONE);
                MpOrgs orgs = (MpOrgs) object;
                holder.avatar.setImageResource(com.dorlaria.R.drawable.default_dept);
                holder.name.setText(TextUtils.isEmpty(orgs.orgName) ? "" : orgs.orgName);
            } else if (object instanceof MpDepartments) {
                // Departments switch on isSelectParent: in parent-select mode they get a checkbox
                // instead of an arrow, otherwise they can only be opened.
                holder.content.setVisibility(View.GONE);
                if (isSelectParent()) {
                    holder.checkBox.setVisibility(View.VISIBLE);
                    holder.arrow.setVisibility(View.GONE);
                } else {
                    holder.arrow.setVisibility(View.VISIBLE);
                    holder.checkBox.setVisibility(View.GONE);
                }
                MpDepartments departments = (MpDepartments) object;
                holder.avatar.setImageResource(com.dorlaria.R.drawable.default_dept);
                holder.name.setText(TextUtils.isEmpty(departments.deptName) ? "" : departments.deptName);
                // Preset departments are found through the override at the end of this class,
                // which asks the host activity. Such a department is shown checked whatever the
                // current selection holds.
                if (parentHasExistFromOutsideParams(departments.deptId)) {
                    holder.checkBox.setEnabled(true);
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setEnabled(true);
                    // Outside parent-select mode the checkbox is hidden, and its checked state is
                    // left as it was.
                    if (isSelectParent()) {
                        if (isParentSelected(departments.deptId)) {
                            holder.checkBox.setChecked(true);
                        } else {
                            holder.checkBox.setChecked(false);
                        }
                    }
                }
            } else if (object instanceof MpEmployeeUserV) {
                holder.arrow.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                MpEmployeeUserV mpEmployeeUserV = (MpEmployeeUserV) object;
                if (!TextUtils.isEmpty(mpEmployeeUserV.deptName)) {
                    holder.content.setText(mpEmployeeUserV.deptName);
                    holder.content.setVisibility(View.VISIBLE);
                } else {
                    holder.content.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(mpEmployeeUserV.avatar)) {
                    ImageLoaderUtils.loadAvatar(activity,holder.avatar, mpEmployeeUserV.avatar);
                } else {
                    holder.avatar.setImageResource(com.dorlaria.R.drawable.default_avatar);
                }
                holder.name.setText(TextUtils.isEmpty(mpEmployeeUserV.userName) ? "" : mpEmployeeUserV.userName);
                // A preset employee, matched by userId, is shown checked, and the fragment also
                // receives the employee and the checkbox through checkFromOutSie. Without a
                // fragment set, that call is skipped.
                if (childHasExistFromOutsideParams(mpEmployeeUserV.userId)) {
                    holder.checkBox.setEnabled(true);
                    holder.checkBox.setChecked(true);
                    if (baseFragment != null) {
                        ((NetdicTagOrgFragment)baseFragment).checkFromOutSie(mpEmployeeUserV, holder.checkBox);
                    }
                } else {
                    holder.checkBox.setEnabled(true);
                    // Same selection lookup as for contacts, keyed here by userId instead of
                    // contactSourceId.
                    if (isChildSelected(mpEmployeeUserV.userId)) {
                        holder.checkBox.setChecked(true);
                    } else {
                        holder.checkBox.setChecked(false);
                    }
                }
            } else if (object instanceof MpConversationHis) {
                // Conversation-history rows are selectable leaves. The avatar style depends on
                // contactType.
                holder.arrow.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.content.setVisibility(View.GONE);
                MpConversationHis mpConversationHis = (MpConversationHis) object;
                holder.name.setText(TextUtils.isEmpty(mpConversationHis.contactName) ? "" : mpConversationHis.contactName);
                // contactType is compared without case. GROUP entries use the tag-avatar loader
                // with the department icon as fallback, USER entries use the person-avatar loader
                // with the default avatar.
                if ("GROUP".equalsIgnoreCase(mpConversationHis.contactType)) {
                    if (!TextUtils.isEmpty(mpConversationHis.contactAvatar)) {
                        ImageLoaderUtils.loadTagAvatar(activity, holder.avatar,mpConversationHis.contactAvatar);
                    } else {
                        holder.avatar.setImageResource(com.dorlaria.R.drawable.default_dept);
                    }
                } else if ("USER".equalsIgnoreCase(mpConversationHis.contactType)) {
                    if (!TextUtils.isEmpty(mpConversationHis.contactAvatar)) {
                        ImageLoaderUtils.loadAvatar(activity,holder.avatar,mpConversationHis.contactAvatar);
                    } else {
                        holder.avatar.setImageResource(com.dorlaria.R.drawable.default_avatar);
                    }
                }
            } else if (object instanceof MpFriendsAndGroups) {
                // Friend and group entries load both kinds of avatar through loadTagAvatar. Only
                // the fallback differs: the default avatar for USER, the department icon for
                // GROUP.
                holder.arrow.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.content.setVisibility(View.GONE);
                MpFriendsAndGroups mpFriendsAndGroups = (MpFriendsAndGroups) object;
                holder.name.setText(TextUtils.isEmpty(mpFriendsAndGroups.contactName) ? "" : mpFriendsAndGroups.contactName);
                if ("USER".equalsIgnoreCase(mpFriendsAndGroups.contactType)) {
                    if (!TextUtils.isEmpty(mpFriendsAndGroups.avatar)) {
                        ImageLoaderUtils.loadTagAvatar(activity, holder.avatar, mpFriendsAndGroups.avatar);
                    } else {
                        holder.avatar.setImageResource(com.dorlaria.R.drawable.default_avatar);
                    }
                } else if ("GROUP".equalsIgnoreCase(mpFriendsAndGroups.contactType)) {
                    if (!TextUtils.isEmpty(mpFriendsAndGroups.avatar)) {
                        ImageLoaderUtils.loadTagAvatar(activity,holder.avatar, mpFriendsAndGroups.avatar);
                    } else {
                        holder.avatar.setImageResource(com.dorlaria.R.drawable.default_dept);
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * Stores the fragment used for preset employees. It must be called before rows are drawn for
     * those rows to notify it.
     */
    public void setBaseFragment(BaseFragment baseFragment) {
        this.baseFragment = baseFragment;
    }

    /**
     * Delegates the preset lookup to the host when it is a NetdicSelectContactActivity. Any other
     * or null activity gives false, so no department is then shown as preset.
     */
    @Override
    public boolean parentHasExistFromOutsideParams(long deptId) {
        boolean result = false;
        if (activity!= null && activity instanceof NetdicSelectContactActivity) {
            NetdicSelectContactActivity parentActivity = (NetdicSelectContactActivity) activity;
            result = parentActivity.parentHasExistFromOutsideParams(deptId);
        }
        return result;
    }
}
