/*
 * Collects the identifiers that requests send to the server: a hardware-derived device id, a
 * per-install UUID, and user, facebookUid and dioUid values read from preferences. The constructor
 * fills every field at once. Each raw id that is set gets an encrypted form from EncryptedString
 * and a UTF-8 URL-encoded form of that for query strings. Callers build a fresh Uids per request,
 * so changed preferences are picked up on the next construction.
 */
package com.cyvevia.data;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class Uids {

	/**
	 * Context used for preferences and system services by populateUids and the id getters.
	 */
	private Context _context;
	
	public String deviceUid;
	public String deviceUidEncrypted;
	public String deviceUidEncryptedUrlEncoded;
	public String installUid;
	public String installUidEncrypted;
	public String installUidEncryptedUrlEncoded;
	public String userUid; 
	public String userUidEncrypted;
	public String userUidEncryptedUrlEncoded;
	public String userId; //NOT ENCRYPTED 
	public String facebookUid; 
	public String facebookUidEncrypted;
	public String facebookUidEncryptedUrlEncoded;
	public String dioUid; 
	public String dioUidEncrypted;
	public String dioUidEncryptedUrlEncoded;
	
	public Uids(Context context)
	{
		_context = context;
		populateUids();
	}
	
	public void populateUids()
	{
		deviceUid = getDeviceUid();
		installUid = getInstallUid();
		userUid = DIOPreferences.restoreString("user_uid", _context);
		userId = DIOPreferences.restoreString("user_id", _context);
		facebookUid = DIOPreferences.restoreString("fb_uid", _context);
		dioUid = DIOPreferences.restoreString("dio_uid", _context);
		
		// A missing preference becomes the empty literal, which the != "" checks below pass over,
		// so its encrypted and URL-encoded fields stay null.
		if (userUid == null) { userUid = ""; }
		if (userId == null) { userId = ""; }
		if (facebookUid == null) { facebookUid = ""; }
		if (dioUid == null) { dioUid = ""; }
		
		// Encryption comes first and URL encoding is applied to its output, so query strings carry
		// the encoded ciphertext, not the raw id.
		if (deviceUid != "" && deviceUid != null)
		{
			deviceUidEncrypted = EncryptedString.EncryptString(deviceUid);
			try { deviceUidEncryptedUrlEncoded = URLEncoder.encode(deviceUidEncrypted, "utf-8"); } 
			catch (UnsupportedEncodingException e) {e.printStackTrace();}
		}
		
		if (installUid != "" && installUid != null)
		{
			installUidEncrypted = EncryptedString.EncryptString(installUid);
			try { installUidEncryptedUrlEncoded = URLEncoder.encode(installUidEncrypted, "utf-8"); } 
			catch (UnsupportedEncodingException e) {e.printStackTrace();}
		}
		
		if (userUid != "" && userUid != null)
		{
			userUidEncrypted = EncryptedString.EncryptString(userUid);
			try { userUidEncryptedUrlEncoded = URLEncoder.encode(userUidEncrypted, "utf-8"); } 
			catch (UnsupportedEncodingException e) {e.printStackTrace();}
		}
		
		if (facebookUid != "" && facebookUid != null)
		{
			facebookUidEncrypted = EncryptedString.EncryptString(facebookUid);
			try { facebookUidEncryptedUrlEncoded = URLEncoder.encode(facebookUidEncrypted, "utf-8"); } 
			catch (UnsupportedEncodingException e) {e.printStackTrace();}
		}
		
		if (dioUid != "" && dioUid != null)
		{
			dioUidEncrypted = EncryptedString.EncryptString(dioUid);
			try { dioUidEncryptedUrlEncoded = URLEncoder.encode(dioUidEncrypted, "utf-8"); } 
			catch (UnsupportedEncodingException e) {e.printStackTrace();}
		}
	}

	/**
	 * Concatenates four device identifiers and hashes them with MD5, so the result is 32
	 * upper-case hex characters however long the parts are.
	 */
	private String getDeviceUid() {
		// Retrieve the primary deviceUid from our phone.
        TelephonyManager TelephonyMgr = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
        // The short id built next is "35" followed by 13 digits, each the last digit of a Build
        // field's length, so a 12-character field contributes 2.
        String m_szImei = TelephonyMgr.getDeviceId(); // Requires READ_PHONE_STATE
         
        // Retrieve the secondary deviceUid from our phone. 
        String m_szDevIDShort = "35" + 
        (Build.BOARD.length()%10) + (Build.BRAND.length()%10) + 
        (Build.CPU_ABI.length()%10) + (Build.DEVICE.length()%10) + 
        (Build.DISPLAY.length()%10) + (Build.HOST.length()%10) + 
        (Build.ID.length()%10) + (Build.MANUFACTURER.length()%10) + 
        (Build.MODEL.length()%10) + (Build.PRODUCT.length()%10) + 
        (Build.TAGS.length()%10) + (Build.TYPE.length()%10) + 
        (Build.USER.length()%10) ; 
         
        // Retrieve the Android id.
        String m_szAndroidID = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID); 
         
        // Retrieve the WLAN MAC address. Requires ACCESS_WIFI_STATE permission.
        WifiManager wm = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
        String m_szWLANMAC = wm.getConnectionInfo().getMacAddress();  
         
        // Finally, To assemble all of the above into a single, MD5-hashed deviceUid. 
        String m_szLongID = m_szImei + m_szDevIDShort + m_szAndroidID + m_szWLANMAC;  
        MessageDigest m = null;
		try { m = MessageDigest.getInstance("MD5"); } 
		catch (NoSuchAlgorithmException e) {e.printStackTrace();}
        // Hashes the joined string, in which any null part was turned into the text "null" by the
        // concatenation.
        m.update(m_szLongID.getBytes(),0,m_szLongID.length());
        byte p_md5Data[] = m.digest(); 
        String m_szUniqueID = new String();
        for (int i=0;i<p_md5Data.length;i++) {
            // Masking with 0xFF turns a signed byte into 0 to 255, and values up to 0xF get a
            // leading 0, so byte 0x0A becomes "0a" and then "0A" after upper-casing.
            int b =  (0xFF & p_md5Data[i]); 
            // if it is a single digit, make sure it have 0 in front (proper padding)
            if (b <= 0xF) 
                m_szUniqueID+="0"; 
            // add number to string

            m_szUniqueID+=Integer.toHexString(b); 
        } // hex string to uppercase 
        m_szUniqueID = m_szUniqueID.toUpperCase();
        
		return m_szUniqueID;
	}
	
	@SuppressWarnings("unused")
	private String getDeviceUidEncrypted(){
		String deviceUid = getDeviceUid();
		return EncryptedString.EncryptString(deviceUid);
	}
	
	/**
	 * When the stored install_uid is the empty literal, a random UUID is created and saved so
	 * later constructions read back the same value.
	 */
	private String getInstallUid()
	{
		String uid = DIOPreferences.restoreString("install_uid", _context);
		
		if (uid == "") {
			uid = UUID.randomUUID().toString();
			DIOPreferences.saveString("install_uid", uid, _context);
		}
		
		return uid;
	}

	@SuppressWarnings("unused")
	private String getInstallUidEncrypted(){
		String installUid = getInstallUid();
		return EncryptedString.EncryptString(installUid);
	}
	
}
