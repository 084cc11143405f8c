/*
 * Contract keyed by integer function ids: run one on a thread, call one for a CustomMap, hand a
 * CustomMap to the UI side, and expose an HTTP.
 */
package lanvavel.mabimbo.android.old.lib.interfaces;

import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.http.HTTP;

public interface ModelInterface {
    void runThread(int function);
    CustomMap modelCall(int function);
    void uiCall(int function, CustomMap customMap);
    HTTP getRequest();
}
