package ValteTor;

/** 
 * Marker interface of certificate entries (CertEntry).
 * 
 */
public interface CertQueryable
{
}
