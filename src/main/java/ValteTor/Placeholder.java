/*
 * Empty package-private class with no fields, constructors or methods.
 */
package ValteTor;

class Placeholder {

}
