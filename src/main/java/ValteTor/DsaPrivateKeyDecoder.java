package ValteTor;

import java.math.BigInteger;

/**
 * Reads DSA domain parameters into primeP, primeQ and base, and the private value into keyValue.
 */
class DsaPrivateKeyDecoder extends KeyHolder
{
	
	// Initializer
	/** 
	 * Constructor for class DsaPrivateKeyDecoder
	 * 
	 * @param keyBytes   private key input  bytes                   
	 * @param algorithm  algorithm name                   
	 */
	DsaPrivateKeyDecoder(byte[] keyBytes, String algorithm)
	{
		// Every failure inside, including an unexpected structure, is reported as error 280 with
		// the password message.
		try
		{
			ByteBuffer buf = new ByteBuffer(keyBytes);
			
			// Unwrap if necessary
			ByteBuffer paramsBuf = buf;
			byte[] paramBytes = null;
			
			try
			{
				// An incorrect or default password will cause this read to fail
				paramsBuf.skipHeader();
				paramBytes = paramsBuf.readContent();
			}
			catch (Exception ignore)
			{ 
				throw new ClientException(280, "Error decoding key: password was incorrect.");
			}

			// Unwrap if necessary
			if ((paramsBuf.peekTag() & 0x10) == 0x10)
			{
				// A constructed tag means the parameters are nested. The first element is skipped
				// and the second is opened.
				paramsBuf = new ByteBuffer(paramBytes);
				paramsBuf.readContent();
				paramsBuf = new ByteBuffer(paramsBuf.readContent());
				paramBytes = paramsBuf.readContent();
			}
			
			// Expect components
			if ((paramsBuf.peekTag() & 0x02) == 0x02)
			{
				// Read the next three integers
				primeP = new BigInteger(1, paramBytes);
				// The integers are read as unsigned values.
				primeQ = new BigInteger(1, paramsBuf.readContent());
				base = new BigInteger(1, paramsBuf.readContent());
			}
			else
				throw new ClientException(280, "Unknown ASN.1 format for DSA key.");
			
			// Read the private key
			byte[] keyContent = buf.readContent();
			if ((buf.peekTag() & 0x03) == 0x03)
			{
				// In a bit string the first content byte counts unused bits. It is dropped before
				// the inner integer is read.
				byte unused = keyContent[0];
				buf = new ByteBuffer(CertUtils.copyRange(keyContent, 1, keyContent.length - 1));
				keyContent = buf.readContent();	
			}
			
			// Expect private key value
			if ((buf.peekTag() & 0x02) == 0x02)
			{
				this.keyValue = new BigInteger(1, keyContent);
			}
			else
				throw new ClientException(280, "Unknown ASN.1 format for DSA key.");
			
		}
		catch (Exception ignore)
		{
			throw new ClientException(280, "Error decoding key: password was incorrect.");
		}
		
		// The algorithm is set only after a successful decode.
		setAlgorithm(algorithm);
	}

}
