/*
 * Interface joining CertEntryBase and CertQueryable without adding members.
 */
package ValteTor;

public interface CertEntry extends CertEntryBase,CertQueryable {}
