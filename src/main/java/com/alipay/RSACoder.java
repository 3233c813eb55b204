package com.alipay;

import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

public class RSACoder {

	// 用Base64的X.509公钥加密
	public static byte[] encryptByPublicKey(byte[] data, String key) throws Exception {
		Key publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(key)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		return cipher.doFinal(data);
	}

	public static String encryptBASE64(byte[] data) throws Exception {
		return Base64.getEncoder().encodeToString(data);
	}
}
