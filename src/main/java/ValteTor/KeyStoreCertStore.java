package ValteTor;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * Certificate store backed by a Java <code>KeyStore</code> (PFX or JKS).
 * Store types 6 and above are handled by the base class.
 */
public class KeyStoreCertStore extends CertStoreBase implements CertStore {
  private KeyStore   keyStore = null;
  private X509Certificate certificate = null;
  protected String storeName = "";
  private byte bytes[]  = DEFAULT_BYTES;
  private Vector entries = new Vector();
  
  /**
   * Local state is cleared before the flag reaches the base class; false leaves local state
   * untouched.
   */
  @Override
  public void setReset(boolean value) {
    if (value)
      this.reset(); // if true then reset everything
    super.setReset(value);
  }
    
  /** Set the certificate whose public key is returned by <code>getPublicKey</code>. */
  @Override
  public void setCertificate(X509Certificate certificate) {
    this.certificate = certificate;
  }

  /**
   * Get a reference for each X.509 certificate in the chain stored under the given alias.
   * @param subjectCertSearchPattern The alias of the chain in the key store.
   * @return An array of certificate references; empty if no chain is found.
   */  
  @Override
  public CertificateRef[] getCertificates(String subjectCertSearchPattern) {
    // Types 6 and above are delegated whole; local fields are not used for them.
    if (storeType >= 6)
      return super.getCertificates(subjectCertSearchPattern);
    
    Vector results = new Vector();

    // The pattern is used as an alias; an unknown alias or failed lookup gives an empty array.
    Certificate certs[] = getCertificateChain(subjectCertSearchPattern);
    if (certs != null) {
      for (int i=0; i<certs.length; ++i) {
        // Non-X.509 entries are skipped; each reference holds this store's type, contents and
        // password plus the subject name.
        if (certs[i] instanceof X509Certificate) {
          //add each cert of the chain
          results.add(new CertificateRef(storeType, bytes, storePassword, 
                 ((X509Certificate)certs[i]).getSubjectDN().getName()));
        }
      }
    }


    return (CertificateRef[])results.toArray(new CertificateRef[0]);
  }

  /**
   * Open and load the certificates and keys of the given store into internal storage.
   * Throws <code>ClientException</code> on failure.<p>
   * Types 2 and 4 name a file, types 3 and 5 hold the store in memory.
   * Types 2 and 3 require a non-empty password.
   */  
  @Override
  public void open(int storeType, byte contents[], String password) {
	  
    // Delegated before reset, so a base-class open leaves this class's keystore and certificate as
    // they were.
    if (storeType >= 6) {
      super.open(storeType, contents, password);
      return;
    }

    // Earlier keystore and certificate are dropped before any check, even if this open then fails.
    reset();
    // Types 0 and 1 are rejected with code 702.
    if (storeType < 2) {
      String err = "Functionality not available: cannot open certificate store type \"" + storeType + "\" in Java.";
      throw new ClientException(702, err);
    }

    InputStream storeStream = null;

    switch (storeType) {
      case 2:
      case 4:
		  try {
			  // For types 2 and 4 the contents hold a file path.
			  storeStream = new FileInputStream(CertUtils.bytesToString(contents)); 
		  }
		  catch(Exception ex) {
			  String err = "Cannot open certificate store: " + ClientException.describe(ex);
			  throw new ClientException(271, err);
		  }
		  break;

      case 3:
      case 5:
		  storeStream = new ByteArrayInputStream(contents);
		  break;
              
      default: break;
    }

    try {
      keyStore = KeyStoreFactory.getKeyStore(storeType, provider);

      char passChars[] = null;    
      // A null or empty password is passed to load as null, allowed only for types 4 and 5.
      if (password != null && password.length() > 0) {
        passChars = password.toCharArray();
      }
      else if (storeType == 2 || storeType == 3) {
        throw new ClientException(271,
        		"Cannot open PFX files using empty passwords: this functionality is unavailable when using JDK-provided keystores.");
      }
      
      // The stream is closed in the finally block whether or not load succeeds.
      keyStore.load(storeStream, passChars);
    }
    catch (Exception ex) {
      // Any failure, including the empty-password error above, is reported as code 271 with the
      // cause.
      String err = "Cannot open certificate store: " + ClientException.describe(ex);
      throw new ClientException(271, err);
    }
    finally {
      try {if (storeStream != null) storeStream.close();}
      catch (IOException ex) {}
    }

    // These fields are recorded only after a successful load.
    this.storeType = storeType;
    bytes = contents;
    storePassword = password;
    provider = provider;
  }


  @Override
  public CertificateInfo getCertificateInfo(String subjectCert, byte thumbprint[]) {
	  // Search criteria are recorded before delegating, for local and base-class types alike.
	  subjectName = subjectCert;
    thumbprintValue = CertUtils.normalizeThumbprint(thumbprint);

    if (storeType >= 6)
      return super.getCertificateInfo(subjectCert, thumbprint);
    else
      return toCertificateInfo(findCertificate("", "", subjectCert, thumbprint));
  }

  /**
   * Issuer with serial takes precedence over subject; the thumbprint is then checked on every
   * certificate. Returns null only with no open store or no criteria; otherwise a miss throws 272.
   */
  public X509Certificate findCertificate(String issuerDN, String serNum, String subjectDN, byte hash[]) {

    if (keyStore == null)
      return null;

    // Issuer and serial count as a criterion only when both are given.
    if (((issuerDN == null || issuerDN.length() == 0) || 
        (serNum == null || serNum.length() == 0)) &&
        ((subjectDN == null || subjectDN.length() == 0)) &&
        ((hash == null || hash.length == 0)))
    {
      // No search criteria were specified
      return null;
    }

    
    // Lowercased once so the per-entry substring test ignores case.
    if (subjectDN != null)
      subjectDN = subjectDN.toLowerCase();

    try {
      // Iterate over keystore entries to find cert
      for (Enumeration e = keyStore.aliases(); e.hasMoreElements(); ) {
        String alias = (String)e.nextElement();
        // Key entries and trusted-certificate entries are both searched, in alias enumeration
        // order.
        if (keyStore.isKeyEntry(alias) || keyStore.isCertificateEntry(alias)) {
          Certificate thisCert = keyStore.getCertificate(alias);
          if (thisCert != null && thisCert instanceof X509Certificate) {
            X509Certificate x509Cert = (X509Certificate)thisCert;

            // Serial is compared as lowercase hex without leading zeros: 255 matches "ff", not
            // "FF" or "00ff".
            if (issuerDN != null && issuerDN.length() > 0 && serNum != null && serNum.length() > 0) 
            {
              // Check issuerDN and ser#
              if (issuerDN.equals(x509Cert.getIssuerDN().toString()) &&
                  serNum.equals(x509Cert.getSerialNumber().toString(16)))
              {
                return x509Cert;
              }
            }
            else if (subjectDN != null && subjectDN.length() > 0) {
              // Check subjectDN
              if (subjectDN.equals("*")) {
                // Wildcard: match first cert 
                return x509Cert;
              }
              // Otherwise, do a case-insensitive substring search.
              if (x509Cert.getSubjectDN().toString().toLowerCase().indexOf(subjectDN) >= 0) {
                return x509Cert;
              }
            }
            // Reached after a failed issuer/serial or subject test, so a thumbprint match still
            // succeeds.
            if (CertUtils.matchesThumbprint(x509Cert.getEncoded(), hash)) 
            {
              return x509Cert;
            }
            else if (ByteAccumulator.matchesDigest(x509Cert.getEncoded(), hash)) {
            	return x509Cert;
            }
          }
        }
      }
    }
    catch (Exception ex) {
        // Keystore or encoding errors are reported as code 272 with the cause.
        String errMsg = "Cannot find specified certificate: " + ClientException.describe(ex);
        throw new ClientException(272, errMsg);        
    }
      
    // No match throws rather than returning null.
    throw new ClientException(272, "Cannot find specified certificate.");
  }

  /**
   * Also makes the certificate current for getPublicKey; null clears it and yields an empty info.
   */
  private CertificateInfo toCertificateInfo(X509Certificate javaCert) {
    certificate = javaCert;
    CertificateInfo info = new CertificateInfo();
    if (javaCert == null) 
      return info;
    
    byte thisCertBytes[] = DEFAULT_BYTES;
    try {
      // If encoding fails, DEFAULT_BYTES supply the encoded form and both thumbprints.
      thisCertBytes = javaCert.getEncoded();
    }
    catch (Exception ex) {}
    
    info.setEncoded(thisCertBytes);
    info.setMd5Thumbprint(KeyStoreFactory.hash("MD5", thisCertBytes));
    info.setSha1Thumbprint(KeyStoreFactory.hash("SHA1", thisCertBytes));
    
    // fill in special formatting
    info.setValidFrom(DateFormatter.format(javaCert.getNotBefore(), "dd-MMM-yyyy HH:mm:ss"));
    info.setValidTo(DateFormatter.format(javaCert.getNotAfter(), "dd-MMM-yyyy HH:mm:ss"));
    
    Vector extensions = new Vector();
    // Critical extensions are listed first; either set is null when the certificate has no
    // extensions.
    java.util.Set critical = javaCert.getCriticalExtensionOIDs();
    java.util.Set other = null;
    if(critical != null) {
	    for(Iterator itr = critical.iterator();itr.hasNext();) {
	    	String oid = (String)itr.next();
	        extensions.add(new CertExtension(oid, javaCert.getExtensionValue(oid),true));
	    }    
    }
    
    other = javaCert.getNonCriticalExtensionOIDs();
    if(other != null) {
	    for(Iterator itr = other.iterator();itr.hasNext();) {
	    	String oid = (String)itr.next();
	        extensions.add(new CertExtension(oid, javaCert.getExtensionValue(oid),false));
	    }
    	
    }
    
    info.setExtensions(extensions);
    info.setIssuer(javaCert.getIssuerDN().toString());
    try {
      // A failed alias lookup leaves the alias unset.
      if (keyStore != null) info.setAlias(keyStore.getCertificateAlias(javaCert));
    }
    catch (Exception ex) {}

    byte spki[] = DEFAULT_BYTES;
    PublicKey key = javaCert.getPublicKey();
    if (key != null) spki = key.getEncoded();

    info.setKeyAlgorithm(key == null ? "" : key.getAlgorithm());

    PublicKey publicKey = javaCert.getPublicKey();
    // Key length is the RSA modulus or DSA public value bit length, e.g. 2048 for a 2048-bit RSA
    // key; other types report 0.
    if (publicKey instanceof RSAPublicKey) 
    	info.setKeyLength(((RSAPublicKey)publicKey).getModulus().bitLength());
    else if (publicKey instanceof DSAPublicKey) 
    	info.setKeyLength(((DSAPublicKey)publicKey).getY().bitLength());
    else
    	info.setKeyLength(0);
    
    // Lowercase hex without leading zeros, the same form findCertificate compares.
    info.setSerialNumber(javaCert.getSerialNumber().toString(16));
    info.setSignatureAlgorithm(javaCert.getSigAlgName());
    info.setSubject(javaCert.getSubjectDN().toString());
    info.setVersion(Integer.toString(javaCert.getVersion()));

    return info;
  }

  /**
  * Get the encoded public key of the matching certificate as a string,
  * labelled as RSA or DSA public key where the algorithm is known.
  */
  @Override
  public String getPublicKeyString(String subjectDN, byte thumbprint[]) {
    if (storeType >= 6)
      return super.getPublicKeyString(subjectDN, thumbprint);

    // A miss throws, so a null here means no open store or no criteria, giving an empty key.
    X509Certificate thisCert = findCertificate("", "", subjectDN, thumbprint);
    byte spki[] = DEFAULT_BYTES;
    PublicKey key = null;
    if (thisCert != null) {
      key = thisCert.getPublicKey();
    }
    if (key != null) spki = key.getEncoded();

    String algName = key == null ? "" : key.getAlgorithm();

    // Only RSA and DSA keys are PEM-wrapped; other keys pass through as raw encoded bytes.
    if (algName.equals("RSA"))
      spki = CertUtils.encodePem(spki, "RSA PUBLIC KEY");
    else if (algName.equals("DSA"))
      spki = CertUtils.encodePem(spki, "DSA PUBLIC KEY");

    return CertUtils.bytesToString(spki);
  }

  /**
   * Get the key store alias of the certificate stored under the given alias.
   * Returns <code>null</code> if the store is not open or on error.
   */ 
  @Override
  public String getCertificateAlias(String publicKeyString) {
    if (storeType >= 6)
      return super.getCertificateAlias(publicKeyString);

    try {
      if (keyStore == null)
        return null;
      // The argument is used as an alias; the result is the alias the store reports for that
      // certificate.
      Certificate cert = keyStore.getCertificate(publicKeyString);
      return keyStore.getCertificateAlias(cert);
    }
    catch (Exception ex) {
      return null;
    }
  }

  /**
  * Get the private key for the specified alias. Returns <code>null</code> if
  * no matching private key is found.
  */  
  @Override
  public PrivateKey getPrivateKey(String alias, String password) {
    if (storeType >= 6) 
      return super.getPrivateKey(alias, password);

    try {
      // Any failure, such as an unopened store or a wrong password, returns null.
      if (alias == null || !keyStore.isKeyEntry(alias))
        return null;
      // A null or empty password falls back to DEFAULT_PASSWORD.
      char passChars[] = DEFAULT_PASSWORD;
      if (password != null && password.length() > 0)
        passChars = password.toCharArray();
        
      return (PrivateKey)keyStore.getKey(alias, passChars);
    }
    catch (Exception ex) {
      return null;
    }
  }

  /**
   * Get an array containing the certificate chain starting with an end-entity
   * certificate and ending with a root CA cert.
   */
  @Override
  public Certificate[] getCertificateChain(String publicKeyString) {
    if (storeType >= 6)
      return super.getCertificateChain(publicKeyString);

    try {
      // The argument is an alias; an unknown alias gives null.
      return keyStore.getCertificateChain(publicKeyString);
    }
    catch (Exception ex) {
      return null;
    }
  }

  /**
   * Reset the instance - will not work until <code>open</code> is called again.
   */
  @Override
  public void reset() {
    // storeType, contents and password are kept; only the keystore, current certificate and name
    // are cleared.
    keyStore = null;
    certificate = null;
    storeName = "";
  }

  /**
   * Return the public key of the current certificate, or <code>null</code> if there is none.
   */
  @Override
  public PublicKey getPublicKey(String subjectDN, byte thumbprint[]) {
    if (storeType >= 6)
      return super.getPublicKey(subjectDN, thumbprint);

    // Search arguments are ignored for local types; the key comes from the certificate last set or
    // looked up by getCertificateInfo.
    if (certificate != null)
      return certificate.getPublicKey();
    else
      return null;
  }
 
}
