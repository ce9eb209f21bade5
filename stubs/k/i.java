// Stand-in for the UI toolkit's item that its callback is given.
package k;

public class i {
}
