package com.cocos.sdkhub.device;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaEncryptor {
	/**
	 * 使用公钥加密字符串
	 * @param pubKey 公钥
	 * @param clearText 待加密字符串
	 * @return 加密后的密文
	 * @throws IOException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public static String encryptRsa(String clearText ,PublicKey pubKey) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, pubKey);
		int offset = 0;
		byte[] cache;
		int index = 0;
		int maxSize = 117;
		byte[] data = clearText.getBytes();
		int len = data.length;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		while (len - offset > 0) {
			if (len - offset > maxSize) {
				cache = cipher.doFinal(data, offset, maxSize);
			} else {
				cache = cipher.doFinal(data, offset, len - offset);
			}
			index++;
			offset = index * maxSize;
			out.write(cache, 0, cache.length);
		}
		byte[] encryptedData = out.toByteArray();
		out.close();
		return Base64.encodeToString(encryptedData, Base64.URL_SAFE);
	}

	/**
	 * 使用base64编码的公钥字节数组加载并得到PublicKey对象
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 */
	public static PublicKey loadPublicKey(String pubKeyData) throws NoSuchAlgorithmException, InvalidKeySpecException {
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		byte[] pubKey = Base64.decode(pubKeyData.getBytes(), Base64.URL_SAFE);
		return keyFactory.generatePublic(new X509EncodedKeySpec(pubKey));
	}

	/**
	 * 使用默认公钥进行RSA加密
	 */
	public static String encryptWithDefaultKey(String clearText) {
		PublicKey key;
		try {
		  key = loadPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDfSVb2PQDSrAcvUDUT8ssa34z3PjMnJZvT" +
				  "hPoU1OvJ3lLgIXNt6g-mIU-kFZiqWe--eccijDLv6coxmkSpX9Zx3HwvC8mFFvjGtsgq-UIM" +
				  "YY42nDQar0Vru3vejY5Sc_NpgrEdezA5FH8UpSkAu3_wOQi-UhzohY6OEZYrFpUVLwIDAQAB");
		} catch (Exception e) {
			e.printStackTrace();
			System.out.print("加解密异常");
			return "";
		}

		try {
			return encryptRsa(clearText ,key);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.print("加解密异常");
			return "";
		}
	}
}
