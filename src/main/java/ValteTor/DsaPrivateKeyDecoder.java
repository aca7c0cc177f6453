package ValteTor;

import java.math.BigInteger;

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
		try
		{
			ByteBuffer buf = new ByteBuffer(keyBytes);
			
			// Unwrap if necessary
			ByteBuffer buf2 = buf;
			byte[] contentBytes2 = null;
			
			try
			{
				// An incorrect or default password will cause this read to fail
				buf2.skipHeader();
				contentBytes2 = buf2.readContent();
			}
			catch (Exception ignore)
			{ 
				throw new ClientException(280, "Error decoding key: password was incorrect.");
			}

			// Unwrap if necessary
			if ((buf2.peekTag() & 0x10) == 0x10)
			{
				buf2 = new ByteBuffer(contentBytes2);
				buf2.readContent();
				buf2 = new ByteBuffer(buf2.readContent());
				contentBytes2 = buf2.readContent();
			}
			
			// Expect components
			if ((buf2.peekTag() & 0x02) == 0x02)
			{
				// Read the next three integers
				primeP = new BigInteger(1, contentBytes2);
				primeQ = new BigInteger(1, buf2.readContent());
				base = new BigInteger(1, buf2.readContent());
			}
			else
				throw new ClientException(280, "Unknown ASN.1 format for DSA key.");
			
			// Read the private key
			byte[] contentBytes3 = buf.readContent();
			if ((buf.peekTag() & 0x03) == 0x03)
			{
				byte unused = contentBytes3[0];
				buf = new ByteBuffer(CertUtils.copyRange(contentBytes3, 1, contentBytes3.length - 1));
				contentBytes3 = buf.readContent();	
			}
			
			// Expect private key value
			if ((buf.peekTag() & 0x02) == 0x02)
			{
				this.keyValue = new BigInteger(1, contentBytes3);
			}
			else
				throw new ClientException(280, "Unknown ASN.1 format for DSA key.");
			
		}
		catch (Exception ignore)
		{
			throw new ClientException(280, "Error decoding key: password was incorrect.");
		}
		
		setAlgorithm(algorithm);
	}

}
