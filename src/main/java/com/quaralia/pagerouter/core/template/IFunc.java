package com.quaralia.pagerouter.core.template;

import android.os.Bundle;

import frame.base.router.facade.model.RouteMeta;

/**
 * Route target invoked directly: meta describes it, boundle carries default arguments.
 */
public interface IFunc {
    /**
     * @param context 当前上下文
     * @param meta 该函数的元数据
     * @param boundle 默认携带的参数包
     */
    void invoke(Object context, RouteMeta meta, Bundle boundle);
}
