/* Stand-in for androidx.databinding:databinding-runtime (DataBindingUtil), which no registry here serves.
 * Nothing in the app sets a default component, so there is none, as in the library. */
package androidx.databinding;

public class DataBindingUtil {
    public static DataBindingComponent getDefaultComponent() {
        return null;
    }
}
