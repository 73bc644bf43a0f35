/*
 * Describes one group as seen by a user, with its identity, description, image, root categories,
 * current and pending members, invitation link and a per-group notification flag, and is filled
 * from JSON by Jackson. Members are nested Member objects, so a whole group deserializes in one
 * pass, and unknown keys at this level are kept in the extra map. Beyond plain accessors it
 * answers whether a user id appears among the members or the pending members, both through a
 * linear scan in isIn.
 */
package com.talbelio.itcher.models.groups;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "group_id",
    "group_name",
    "is_couple",
    "group_description",
    "group_image_url",
    "root_categories",
    "members",
    "pending_members",
    "invitation_link_url",
    "per_group_notifications_enabled"
})
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserGroupDetails implements Serializable {

    @JsonProperty("group_id")
    private String groupId;
    @JsonProperty("group_name")
    private String groupName;
    // A boxed Boolean, so an absent is_couple stays null rather than false; callers unboxing it
    // must handle that case.
    @JsonProperty("is_couple")
    private Boolean isCouple;
    @JsonProperty("group_description")
    private String groupDescription;
    @JsonProperty("group_image_url")
    private String groupImageUrl;
    @JsonProperty("root_categories")
    private List<String> rootCategories = null;
    // Members and pendingMembers share the Member type but are separate lists, checked by isMember
    // and isPendingMember respectively.
    @JsonProperty("members")
    private List<Member> members = null;
    @JsonProperty("pending_members")
    private List<Member> pendingMembers = null;
    @JsonProperty("invitation_link_url")
    private String invitationLinkUrl;
    @JsonProperty("per_group_notifications_enabled")
    private Boolean perGroupNotificationsEnabled;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * No args constructor for use in serialization
     * 
     */
    public UserGroupDetails() {
    }

    @JsonProperty("group_id")
    public String getGroupId() {
        return groupId;
    }

    @JsonProperty("group_id")
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @JsonProperty("group_name")
    public String getGroupName() {
        return groupName;
    }

    @JsonProperty("group_name")
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    // Jackson only auto-detects is-prefixed getters for primitive boolean, so the explicit
    // @JsonProperty is what binds this Boolean-returning method to is_couple; it may return null.
    @JsonProperty("is_couple")
    public Boolean isCouple() {
        return isCouple;
    }

    @JsonProperty("is_couple")
    public void setIsCouple(Boolean isCouple) {
        this.isCouple = isCouple;
    }

    @JsonProperty("group_description")
    public String getGroupDescription() {
        return groupDescription;
    }

    @JsonProperty("group_description")
    public void setGroupDescription(String groupDescription) {
        this.groupDescription = groupDescription;
    }

    @JsonProperty("group_image_url")
    public String getGroupImageUrl() {
        return groupImageUrl;
    }

    @JsonProperty("group_image_url")
    public void setGroupImageUrl(String groupImageUrl) {
        this.groupImageUrl = groupImageUrl;
    }

    @JsonProperty("root_categories")
    public List<String> getRootCategories() {
        return rootCategories;
    }

    @JsonProperty("root_categories")
    public void setRootCategories(List<String> rootCategories) {
        this.rootCategories = rootCategories;
    }

    @JsonProperty("members")
    public List<Member> getMembers() {
        return members;
    }

    @JsonProperty("members")
    public void setMembers(List<Member> members) {
        this.members = members;
    }

    @JsonProperty("pending_members")
    public List<Member> getPendingMembers() {
        return pendingMembers;
    }

    @JsonProperty("pending_members")
    public void setPendingMembers(List<Member> pendingMembers) {
        this.pendingMembers = pendingMembers;
    }

    @JsonProperty("invitation_link_url")
    public String getInvitationLinkUrl() {
        return invitationLinkUrl;
    }

    @JsonProperty("invitation_link_url")
    public void setInvitationLinkUrl(String invitationLinkUrl) {
        this.invitationLinkUrl = invitationLinkUrl;
    }

    // As with isCouple(), the annotation makes Jackson treat this non-standard name as the getter
    // for per_group_notifications_enabled; the result is null when the key was omitted.
    @JsonProperty("per_group_notifications_enabled")
    public Boolean arePerGroupNotificationsEnabled() {
        return perGroupNotificationsEnabled;
    }

    @JsonProperty("per_group_notifications_enabled")
    public void setPerGroupNotificationsEnabled(Boolean perGroupNotificationsEnabled) {
        this.perGroupNotificationsEnabled = perGroupNotificationsEnabled;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // Picks the pending or current list by the flag and returns true on the first member whose
    // user id equals the argument; a null list means no match. Each listed member needs a non-null
    // user id, since equals is called on it, while a null argument simply matches nobody. Example:
    // with members [a, b] and pendingMembers null, isIn("b", false) is true and isIn("b", true) is
    // false.
    private boolean isIn(String userId, boolean pending){
        List<Member> members = pending ? this.pendingMembers : this.members;
        if(members != null) {
            for (Member member : members) {
                if (member.getUserId().equals(userId))
                    return true;
            }
        }
        return false;
    }

    // Looks only at the current members list, so a user listed solely as pending gives false.
    public boolean isMember(String userId){
        return isIn(userId, false);
    }

    public boolean isPendingMember(String userId){
        return isIn(userId, true);
    }

    @Override
    public String toString() {
        ToStringBuilder builder = new ToStringBuilder(this);
        builder.append("groupId", groupId);
        builder.append("groupName", groupName);
        builder.append("isCouple", isCouple);
        builder.append("groupDescription", groupDescription);
        builder.append("groupImageUrl", groupImageUrl);
        builder.append("rootCategories", rootCategories);
        builder.append("members", members);
        builder.append("pendingMembers", pendingMembers);
        builder.append("invitationLinkUrl", invitationLinkUrl);
        builder.append("additionalProperties", additionalProperties);
        return builder.toString();
    }
}
