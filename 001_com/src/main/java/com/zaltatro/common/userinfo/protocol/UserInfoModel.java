/*
 * Groups a user's stored attributes into nested holder classes for profile, sync, relation flags,
 * counts, device, password, account, data, third-party and label info, each attached to one model
 * by a setter. Only the third-party info has a getter on the model. The setters for profile, sync,
 * relation flags and account are protected, so those parts are filled from this package or a
 * subclass.
 */
package com.zaltatro.common.userinfo.protocol;

import java.util.ArrayList;

public class UserInfoModel {
	/**
	 * userId and lastUpdateTime are protected and have no accessors here, so only subclasses or
	 * this package read or set them.
	 */
	protected long userId;
	protected long lastUpdateTime;
	private ProfileInfo profile;
	private SyncInfo syncInfo;
	private RelationFlags relationFlags; 
    private CountInfo countInfo;
    private DevInfo devInfo;
    private PasswordInfo passwordInfo;
    private AccountInfo accountInfo;

    private UserDataInfo dataInfo;
	private ThirdPartyInfo thirdInfo;	//第三方账号信息
	private UserLabelInfo labelInfo;
	
	public UserInfoModel() {
	    
	}

    public void setPasswordInfo(PasswordInfo passwordInfo) {
        this.passwordInfo = passwordInfo;
    }

    protected void setProfile(ProfileInfo profile) {
		this.profile = profile;
	}

	protected void setSyncInfo(SyncInfo syncInfo) {
		this.syncInfo = syncInfo;
	}

	protected void setRelationFlags(RelationFlags relationFlags) {
		this.relationFlags = relationFlags;
	}

    protected void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    public void setCountInfo(CountInfo countInfo) {
        this.countInfo = countInfo;
    }

    public void setDevInfo(DevInfo devInfo) {
        this.devInfo = devInfo;
    }


    public static class ProfileInfo {
	    /**
	     * Starts at -1 until assigned, as loginType does in AccountInfo.
	     */
	    public int profileFlag = -1;
		public String profileName; 
        public int profileA;
        public int profileB;
        public int profileC;
        public int profileD;
        public int profileE;
        public int profileG;
        public int profileI;
        public int profileJ;

    }

	public static class SyncInfo {
        public int syncType;
        public long syncTime;
        public int syncStatus;
        public long lastSyncTime;
        public long nextSyncTime;
        public String syncKey;
        public long syncVersion;
        public int syncFlag;
    }

	public static class RelationFlags {
	    /**
	     * Each flag starts at -2 until assigned; flagC is private and changes only through
	     * setFlagC.
	     */
	    public int flagA = -2;
	    public int flagB = -2;
	    private int flagC = -2;

        public void setFlagC(int flagC) {
            this.flagC = flagC;
        }
    }

    public static class AccountInfo {
        
        public int loginType = -1;
        public String token;

    }

    public static class CountInfo {
        public int count1;
        public int count2;
        public int count3;

    }

	
    public static class DevInfo {
        public String devName;
        public int devType;

    }

    public static class PasswordInfo{
    	public String password;
    }
	
	/**
	 * Fields are package-private, so they are filled from within this package; elsewhere only
	 * status, expiredAt and the joined pwd string are readable, and isUserDev shows up only in
	 * toString.
	 */
	public static class UserDataInfo {
		int status;
		int isUserDev;
		int expiredAt;
		ArrayList<String> pwd;

		public int getStatus() {
			return status;
		}

		public int getExpiredAt() {
			return expiredAt;
		}

		/**
		 * Joins pwd with commas and no trailing separator, e.g. [a, b, c] gives "a,b,c"; a null or
		 * empty list gives an empty string.
		 */
		public String getPwdString() {
			if(pwd==null||pwd.size()<1)return "";
			StringBuffer buffer=new StringBuffer();
			for(int i=0;i<pwd.size();i++){
				buffer.append(pwd.get(i));
				if(i!=pwd.size()-1){
					buffer.append(",");
				}
				
			}
			return buffer.toString();
		}
		
		@Override
		public String toString() {
			return "Data{" +
					"status=" + status +
					", is_user_dev=" + isUserDev +
					", expired_at=" + expiredAt +
					", pwd=" + pwd +
					'}';
		}
	}

	public ThirdPartyInfo getThirdInfo() {
		return thirdInfo;
	}

	public static  class ThirdPartyInfo {
		public String openId;//第三方账号id
		public int isDelete;
		@Override
		public String toString() {
			return "ThirdInfo{" +
					"openId='" + openId + '\'' +
					", isDelete=" + isDelete +
					'}';
		}
	}

	public void setThirdInfo(ThirdPartyInfo thirdInfo) {
		this.thirdInfo = thirdInfo;
	}

	public void setLabelInfo(UserLabelInfo labelInfo) {
		this.labelInfo = labelInfo;
	}
	
	public void setDataInfo(UserDataInfo dataInfo) {
		this.dataInfo = dataInfo;
	}
	
	public static class UserLabelInfo {
		public int labelValue1;
		public int labelValue2;
		public int labelValue3;
		public int labelValue4;

		@Override
		public String toString() {
			return "UserLabelInfo{" +
					"val1=" + labelValue1 +
					", val2=" + labelValue2 +
					", val3=" + labelValue3 +
					", val4=" + labelValue4 +
					'}';
		}
	}
}
