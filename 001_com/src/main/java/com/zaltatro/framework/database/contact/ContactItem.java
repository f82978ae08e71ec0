package com.zaltatro.framework.database.contact;

/**
 * A phone contact: its id (the MD5 of its normalized mobile number), name and number, and the
 * registered user that the server matched to it, if any.
 */
public class ContactItem {

    private String contactId;
    private String contactName;
    private String mobileNumber;
    private String remark;
    private String indexLetter;
    private boolean header;
    private UserContact userContact;

    public String getContactId() {
        return contactId;
    }

    /** The key the server answers a contact under: its id. */
    public String getContactKey() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getContactName() {
        return contactName;
    }

    public String getName() {
        return contactName;
    }

    public String getDisplayName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    /** The number as ContactUtils stores it: no spaces, hyphens or +86. */
    public String getNormalizedPhone() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getIndexLetter() {
        return indexLetter;
    }

    public void setIndexLetter(String indexLetter) {
        this.indexLetter = indexLetter;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public UserContact getUserContact() {
        return userContact;
    }

    public UserContact getUser() {
        return userContact;
    }

    public UserContact getUserInfo() {
        return userContact;
    }

    public void setUserContact(UserContact userContact) {
        this.userContact = userContact;
    }

    /** The matched user's picture. */
    public String getAvatar() {
        return userContact != null ? userContact.getPic() : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContactItem)) {
            return false;
        }
        String other = ((ContactItem) o).contactId;
        return contactId == null ? other == null : contactId.equals(other);
    }

    @Override
    public int hashCode() {
        return contactId == null ? 0 : contactId.hashCode();
    }
}
