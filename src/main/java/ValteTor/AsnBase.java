/*
 * Abstract ASN type that declares nothing itself; all behaviour comes from CipherSpecBase.
 */
package ValteTor;

public abstract class AsnBase extends CipherSpecBase {
}
