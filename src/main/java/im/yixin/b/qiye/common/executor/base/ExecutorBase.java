/*
 * Empty abstract base class for the thread pool helpers; it holds no state.
 */
package im.yixin.b.qiye.common.executor.base;

public abstract class ExecutorBase {
    public ExecutorBase() {
    }
}
