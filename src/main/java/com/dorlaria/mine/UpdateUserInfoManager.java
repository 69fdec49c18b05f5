package com.dorlaria.mine;

/**
 * Every check returns true, so every profile field is editable.
 */
public class UpdateUserInfoManager {

	/** user name can update? */
	public boolean isUpdateUserName(){
		return true;
	}
	
	/** nick name can update? */
	public boolean isUpdateNickName(){
		return true;
	}
	
	/** gender can update? */
	public boolean isUpdateGender(){
		return true;
	}
	
	/** signature can update? */
	public boolean isUpdateSignture(){
		return true;
	}
	
	/** email can update? */
	public boolean isUpdateEmail(){
		return true;
	}
	
	/** mobile phone can update? */
	public boolean isUpdatePhone(){
		return true;
	}
}
