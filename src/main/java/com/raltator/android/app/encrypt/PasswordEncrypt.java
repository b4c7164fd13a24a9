/*
 * Keeps a member's gesture state as one string in the UserPrefs "current" value: three
 * 160-character blocks holding the encrypted member id, gesture and open flag, 480 characters in
 * all. After each write the string is copied into UserBaseInfo. Checks run encrypt on the input
 * and compare the result with the stored block, so they rely on encrypt giving the same output for
 * the same input and key. The key comes from OpenUDID, so if the device id changes, the stored
 * blocks stop matching.
 */
package com.raltator.android.app.encrypt;

import com.valnolor.comm.sqlite.UserBaseInfo;
import com.valnolor.cpb.comm.App;

import java.util.ArrayList;

import unnamed.UserPrefs;

public class PasswordEncrypt {


	/**
	 * Writes nothing unless memberId, gesture and openFlag are all non-empty. serverTime is not checked.
	 */
	public static void saveInfo(String memberId,String gesture,String openFlag,String serverTime)
	{
		if(memberId!=null&&!"".equals(memberId)&&gesture!=null&&!"".equals(gesture)&&openFlag!=null&&!"".equals(openFlag))
		{
			UserPrefs preferences = UserPrefs.getInstance(App.instance());
			// The order of the blocks here fixes the slice offsets used below: 0-160 member,
			// 160-320 gesture, 320-480 flag.
			String current=encrypt(memberId)+encrypt(gesture)+encrypt(openFlag);
			preferences.setCurrent(current);
			preferences.commit();
			// Reads back the committed value and passes it with serverTime to the database copy.
			UserBaseInfo.instance(App.instance()).saveInfo(preferences.getCurrent(), serverTime);
			
		}
	}
	public static boolean checkGesture(String gesture)
	{
		UserPrefs preferences = UserPrefs.getInstance(App.instance());
		String current=preferences.getCurrent();
		// Any other length, including the empty default, counts as no match.
		if(current.length()==480)
		{
			String storedGesture=current.subSequence(160, 320).toString();
			String enteredGesture=encrypt(gesture);
			if(enteredGesture.equals(storedGesture))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		return false;
	}
	
	public static boolean gestureIsOpen()
	{
		UserPrefs preferences = UserPrefs.getInstance(App.instance());
		String current=preferences.getCurrent();
		if(current.length()==480)
		{
			String storedFlag=current.subSequence(320, 480).toString();
			// The flag counts as open only when the third block equals encrypt("1"); closeGesture
			// writes encrypt("0") instead.
			String openFlag=encrypt("1");
			if(openFlag.equals(storedFlag))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		return false;
	}
	
	public static void updateGesture(String gesture)
	{
		UserPrefs preferences = UserPrefs.getInstance(App.instance());
		String current=preferences.getCurrent();
		// Requires current to hold at least 480 characters; a shorter or empty value makes
		// substring throw StringIndexOutOfBoundsException. Only the gesture block is replaced.
		String memberBlock=current.substring(0,160);
		String openFlagBlock=current.substring(320,480);
		preferences.setCurrent(memberBlock+encrypt(gesture)+openFlagBlock);
		preferences.commit();
		UserBaseInfo.instance(App.instance()).updateInfo(preferences.getCurrent());
	}
	
	public static void closeGesture()
	{
		UserPrefs preferences = UserPrefs.getInstance(App.instance());
		String current=preferences.getCurrent();
		String memberBlock=current.substring(0,160);
		String gesture=current.substring(160,320);
		preferences.setCurrent(memberBlock+gesture+encrypt("0"));
		preferences.commit();
		UserBaseInfo.instance(App.instance()).updateInfo(preferences.getCurrent());
	}
	
	public static void openGesture()
	{
		UserPrefs preferences = UserPrefs.getInstance(App.instance());
		String current=preferences.getCurrent();
		String memberBlock=current.substring(0,160);
		String gesture=current.substring(160,320);
		preferences.setCurrent(memberBlock+gesture+encrypt("1"));
		preferences.commit();
		UserBaseInfo.instance(App.instance()).updateInfo(preferences.getCurrent());
	}
	
	
	public static boolean gestureIsSetted(String memberId)
	{
		boolean issetted=false;
		// An empty member id returns false without reading the database. Entries of 160 characters
		// or fewer are skipped, and the first entry whose first block matches ends the search.
		if(!"".equals(memberId))
		{
			ArrayList<String> list=UserBaseInfo.instance(App.instance()).getAllInfo();
			for(int i=0;i<list.size();i++)
			{
				{
					if(list.get(i).length()>160)
					if(encrypt(memberId).equals(list.get(i).substring(0, 160)))
					{
						issetted=true;
						break;
					}
				}
			}
		}
		return issetted;
	}
	
	/**
	 * Same search, but the first matching entry also gets its serverTime updated.
	 */
	public static boolean gestureIsSetted(String memberId,String serverTime)
	{
		boolean issetted=false;
		if(!"".equals(memberId))
		{
			ArrayList<String> list=UserBaseInfo.instance(App.instance()).getAllInfo();
			for(int i=0;i<list.size();i++)
			{
					if(list.get(i).length()>160)
					if(encrypt(memberId).equals(list.get(i).substring(0, 160)))
					{
						issetted=true;
						// Only the first matching entry is updated, because the loop breaks right
						// after.
						UserBaseInfo.instance(App.instance()).updateT(list.get(i), serverTime);
						break;
					}
			}
		}
		return issetted;
	}
	
	
	public static String encrypt(String clearText) {

		// Hashes with SHA-256 first, then applies AES-256 with the device-derived key; JniEncryptI
		// does both steps.
		String hashedText = JniEncryptI.instance().sha256(clearText);

		return JniEncryptI.instance().aes256FromJNI(hashedText, key());
	}
	
	public static String sinaEncrypt(String clearText, String key)
	{
		return JniEncryptI.instance().sinaEncrypt(clearText, key);
	}

	public static String key() {
		// The key is SHA-256 of the prefixed OpenUDID value, then passed through App's mask.
		String uuid=OpenUDID.getOpenUDID();
		String key = JniEncryptI.instance().sha256(uuid);
		key = App.instance().mask(key);
		return key;
	}

	public static String setPasswordEncrypt(String clearText,String randomNums){
		return JniEncryptI.instance().setPasswordEncrypt(clearText, randomNums);
	}

	public static String checkPasswordEncrypt(String clearText,String randomNums){
		return JniEncryptI.instance().checkPasswordEncrypt(clearText, randomNums);
	}
}
