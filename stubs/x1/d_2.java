// Stand-in for an ads SDK internal: a future whose value can be read when done.
package x1;

import java.util.concurrent.Future;

public interface d_2<V> extends Future<V> {
}
