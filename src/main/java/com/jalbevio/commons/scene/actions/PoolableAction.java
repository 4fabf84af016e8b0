/*
 * Returns an object to a pool the first time it acts and completes at once. When no object is set
 * it uses the action's actor, and when no pool is set it uses the global pool for that object's
 * class.
 */
package com.jalbevio.commons.scene.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

public class PoolableAction extends Action {
    private Pool<Object> pool;
    private Object poolable;

    @Override
    public boolean act(float delta) {
        if (poolable == null) {
            poolable = getActor();
        }

        if (pool == null) {
            Pools.free(poolable);
        } else {
            pool.free(poolable);
        }

        return true;
    }

    @Override
    public void reset() {
        super.reset();

        pool = null;
        poolable = null;
    }

    @SuppressWarnings("unchecked")
    public void setPoolable (Pool<?> pool, Object poolable) {
        this.pool = (Pool<Object>)pool;
        this.poolable = poolable;
    }
}
