/*
 * Builds and parses authorization strings made of a prefix followed by three colon-joined Base64
 * fields: token, timestamp and signature. The constructor splits and length-checks a received
 * string, after which isExpired and checkSign judge it. simAuth produces the same layout, signing
 * the token followed by the decimal timestamp with HMAC-MD5 under a Base64-decoded secret.
 */
package com.syrebex.utils;

import android.util.Base64;

import java.util.Date;

public class Authenticate {
    private String token;
    private Integer timestamp;
    private String signature;


    public String getToken() {
        return this.token;
    }

    public Integer getTimestamp() {
        return this.timestamp;
    }

    public String getSignature() {
        return this.signature;
    }


    public Authenticate(String auth) throws Exception {
        if(!auth.startsWith(auth_prefix)){
            throw new Exception("Invalid Authentication Prefix.");
        }
        String auth_body=auth.substring(auth_prefix.length());
        String[] parts = auth_body.split(":");
        if(parts.length!=3){
            throw new Exception("Invalid Authentication Parts.");
        }
        // 22 characters is the unpadded Base64 length of 16 bytes; the signature at 44 is checked
        // the same way.
        if(parts[0].length()!=22){
           throw new Exception("Invalid Authentication Part Length.");  
        }
        this.token=parts[0];
        if(parts[1].length()!=6){
           throw new Exception("Invalid Authentication Part Length.");  
        }
        // Six unpadded Base64 characters decode to the 4 timestamp bytes that simAuth encodes.
        this.timestamp=byteArrayToInt(Base64.decode(parts[1],Base64.DEFAULT));
        if(parts[2].length()!=22){
           throw new Exception("Invalid Authentication Part Length.");  
        }
        this.signature=parts[2];
    }

    public boolean isExpired() {
        int now=(int)(new Date().getTime()/1000);
        int dets=0;
        dets = now-this.timestamp;
        // The check is valid within 900 seconds either way, so a timestamp ahead of the clock is
        // judged the same way: with timestamp 1000, now 1899 passes and now 1900 is expired.
        return Math.abs(dets) >= 15*60;
    }

    public boolean checkSign(String tokenSecret) {
        boolean result = false;
        try {
            byte[] secretBytes = Base64.decode(tokenSecret, Base64.DEFAULT);
            // Recomputes the signature the way simAuth does, over the token plus the timestamp's
            // decimal text; any decode or hashing exception leaves the result false.
            byte[] hmac = MD5Util.HMAC_MD5(secretBytes, (this.token + this.timestamp.toString()).getBytes());
            // DEFAULT encoding appends a line break and '=' padding, and both are stripped to
            // match the 22-character form.
            String sign = new String(Base64.encode(hmac,Base64.DEFAULT)).replace("=", "").replace("\n", "");
            if (sign.equals(this.signature)) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static byte[] intToByteArray(int a) {
        return new byte[]{(byte) (a & 0xFF), (byte) ((a >> 8) & 0xFF), (byte) ((a >> 16) & 0xFF),
                (byte) ((a >> 24) & 0xFF)};
    }

    private static int byteArrayToInt(byte[] b) {
        // Little-endian, mirroring intToByteArray: bytes {0x10,0x27,0,0} give 10000. Needs at
        // least 4 bytes.
        return b[0] & 0xFF | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
    }

    public static void main(String[] args) {
        simAuth("YOUR_TOKEN","YOUR_TOKEN_SECRET");
    }

    public static String simAuth(String token, String tokenSecret) {
        String result = null;

        if (token == null || tokenSecret == null)
            return result;

        Integer now = (int) (new Date().getTime() / 1000);

        byte[] secretBytes = Base64.decode(tokenSecret, Base64.DEFAULT);
     byte[] hmac = MD5Util.HMAC_MD5(secretBytes, (token + now.toString()).getBytes());
        String sign = new String(Base64.encode(hmac,Base64.DEFAULT)).replace("=", "");
        // The 4-byte timestamp encodes to 8 characters, which become 6 after the padding is
        // removed, the length the constructor requires.
        String tstr = new String(Base64.encode(intToByteArray(now),Base64.DEFAULT)).replace("=", "");

        // The line breaks left by both DEFAULT encodings are removed here in one pass.
        return (auth_prefix + token + ":" + tstr + ":" + sign).replace("\n","");

    }

    private static final String auth_prefix = "51DY ";

    public static String encryptPassword(Integer tempID, String userPassword) {
        byte[] idMDHash = MD5Util.getMD5Digest(tempID.toString().getBytes());
        byte[] passBytes = userPassword.getBytes();

        for (int i = 0; i < passBytes.length; i++) {
            // Each byte is XORed with the 16-byte MD5 of the ID's decimal text, repeating every 16
            // bytes, so applying the same XOR again restores the password bytes.
            passBytes[i] ^= idMDHash[i % idMDHash.length];
        }
        // Padding is removed, but the trailing line break from DEFAULT encoding stays.
        return new String(Base64.encode(passBytes, Base64.DEFAULT)).replace("=", "");
    }
}
