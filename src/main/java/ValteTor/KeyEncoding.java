package ValteTor;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/** 
 * Encoding of a certificate or public key: its DER bytes, its SHA-1
 * fingerprints and the PEM text of its public key.
 * 
 */
class KeyEncoding
{
	// Constants
	private static final String PEM_BEGIN = "-----BEGIN ";
	private static final String PEM_END = "-----END ";
	private static final String LINE_END = "\r\n";

	// Fields
	private byte[] der = new byte[0];
	private PublicKey key = null;

	/** 
	 * Loads the encoding of a certificate or public key: DER bytes
	 * (X.509 certificate, SubjectPublicKeyInfo or PKCS#1 RSA public key), or PEM text.
	 * 
	 * @param bytes encoded bytes                   
	 */
	public void load(byte[] bytes)
	{
		if (bytes == null)
			bytes = new byte[0];

		// PEM text
		String text = new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1);
		if (text.trim().startsWith(PEM_BEGIN))
		{
			loadText(text);
			return;
		}

		setDer(bytes);
	}

	/** 
	 * Loads the encoding of a certificate or public key given as Base64 text,
	 * with or without the PEM header and footer lines.
	 * 
	 * @param text Base64 or PEM text                   
	 */
	public void loadText(String text)
	{
		// Keep the text between the header and footer lines
		int begin = text.indexOf(PEM_BEGIN);
		if (begin >= 0)
		{
			int start = text.indexOf("-----", begin + PEM_BEGIN.length());
			if (start < 0)
				throw new ClientException(280, "Error decoding key.");
			int end = text.indexOf(PEM_END, start + 5);
			text = (end < 0) ? text.substring(start + 5) : text.substring(start + 5, end);
		}

		try
		{
			setDer(Base64.getMimeDecoder().decode(text.trim()));
		}
		catch (IllegalArgumentException e)
		{
			throw new ClientException(280, "Error decoding key: " + ClientException.describe(e));
		}
	}

	/** 
	 * Gets the DER bytes loaded.
	 * 
	 * @return encoded bytes                   
	 */
	public byte[] derBytes()
	{
		return der;
	}

	/** 
	 * Gets the SHA-1 fingerprint of the DER bytes as hex text, without separators
	 * (the thumbprint of a certificate).
	 * 
	 * @return hex text                   
	 */
	public String hexFingerprint()
	{
		byte[] hash = sha1(der);
		StringBuffer sb = new StringBuffer(hash.length * 2);
		for (int i=0; i<hash.length; i++)
		{
			sb.append(Character.forDigit((hash[i] >> 4) & 0x0F, 16));
			sb.append(Character.forDigit(hash[i] & 0x0F, 16));
		}
		return sb.toString().toUpperCase();
	}

	/** 
	 * Gets the SHA-1 fingerprint of the DER bytes as Base64 text.
	 * 
	 * @return Base64 text                   
	 */
	public String base64Fingerprint()
	{
		return Base64.getEncoder().encodeToString(sha1(der));
	}

	/** 
	 * Gets the PEM text of the public key: an RSA key as PKCS#1 under
	 * "RSA PUBLIC KEY", any other key as SubjectPublicKeyInfo under "PUBLIC KEY";
	 * lines of 64 characters, each ended by CR LF.
	 * 
	 * @return PEM text                   
	 */
	public String pemText()
	{
		if (key == null)
			throw new ClientException(280, "Error decoding key.");

		String label;
		byte[] bytes;
		if (key instanceof RSAPublicKey)
		{
			// RSAPublicKey ::= SEQUENCE { modulus INTEGER, publicExponent INTEGER }
			ByteBuffer buf = new ByteBuffer();
			buf.writeTagged(((RSAPublicKey)key).getModulus().toByteArray(), 2);
			buf.writeTagged(((RSAPublicKey)key).getPublicExponent().toByteArray(), 2);
			buf.writeHeader(0x30);
			bytes = buf.toDerEncoding().bytes;
			label = "RSA PUBLIC KEY";
		}
		else
		{
			bytes = key.getEncoded();
			label = "PUBLIC KEY";
		}

		return PEM_BEGIN + label + "-----" + LINE_END +
			Base64.getMimeEncoder(64, LINE_END.getBytes()).encodeToString(bytes) + LINE_END +
			PEM_END + label + "-----" + LINE_END;
	}

	/** 
	 * Keeps DER bytes and reads the public key from them, if they hold one.
	 * 
	 * @param bytes encoded bytes                   
	 */
	private void setDer(byte[] bytes)
	{
		der = bytes;
		key = null;

		// X.509 certificate
		try
		{
			key = CertificateFactory.getInstance("X.509").generateCertificate(
				new ByteArrayInputStream(bytes)).getPublicKey();
			return;
		}
		catch (Exception notCertificate) { }

		// SubjectPublicKeyInfo
		String[] algorithms = { "RSA", "DSA", "EC" };
		for (int i=0; i<algorithms.length; i++)
		{
			try
			{
				key = KeyFactory.getInstance(algorithms[i]).generatePublic(new X509EncodedKeySpec(bytes));
				return;
			}
			catch (Exception notThisAlgorithm) { }
		}

		// PKCS#1 RSA public key
		try
		{
			ByteBuffer buf = new ByteBuffer(bytes);
			buf.skipHeader();
			if (buf.peekTag() != 0x30)
				return;
			BigInteger modulus = new BigInteger(1, buf.readContent());
			if (buf.peekTag() != 2)
				return;
			BigInteger exponent = new BigInteger(1, buf.readContent());
			if (buf.peekTag() != 2)
				return;
			key = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent));
		}
		catch (Exception notKey) { }
	}

	/** 
	 * Computes the SHA-1 digest of bytes.
	 * 
	 * @param bytes input bytes                   
	 * @return digest bytes                   
	 */
	private static byte[] sha1(byte[] bytes)
	{
		try
		{
			return MessageDigest.getInstance("SHA-1").digest(bytes);
		}
		catch (java.security.NoSuchAlgorithmException e)
		{
			throw new ClientException(e);
		}
	}

}
