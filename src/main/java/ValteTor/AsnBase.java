package ValteTor;

public abstract class AsnBase extends KeySpec2 {
}
