/*
 * One deferred database step that applyBatch runs, giving its result.
 */
package im.yixin.b.qiye.model.dao;

public abstract class DBOperation {
    public abstract DBResulte apply(AppDbProvider provider, MatchURI uri);
}
