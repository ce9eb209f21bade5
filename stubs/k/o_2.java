// Stand-in for a UI toolkit's callback on the items of a menu.
package k;

public interface o_2 {
    boolean d(i item);

    void b(i item, boolean enabled);
}
