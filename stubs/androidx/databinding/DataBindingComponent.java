/* Stand-in for androidx.databinding:databinding-runtime (DataBindingComponent), which no registry here serves.
 * In a real build the data-binding compiler generates this interface; no layout here declares adapters. */
package androidx.databinding;

public interface DataBindingComponent {
}
