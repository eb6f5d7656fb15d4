/* Stand-in for androidx.databinding:databinding-runtime (DataBindingUtil), which no registry here serves.
 * Only the default component is kept; nothing in the app sets one, so it stays null as in the library. */
package androidx.databinding;

public class DataBindingUtil {
    private static DataBindingComponent sDefaultComponent;

    public static DataBindingComponent getDefaultComponent() {
        return sDefaultComponent;
    }
}
