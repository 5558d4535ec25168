// Small stand-in for the bundled appcompat action item popup callback base class.
package unnamed;

public abstract class PopupCallback {
}
