package com.quaralia.arcface.restapi;

import l.b0;
import l.d0;

import p.b_2;
import p.w.a_2;
import p.w.j_2;
import p.w.n_2;

/**
 * 网络接口定义
 */
public interface FaceApi
{

    /**
     * Paths have no leading slash, so they join onto the base address from getUrl, which always
     * ends with "/".
     */
    @j_2("Content-type:application/json;charset=UTF-8")
    @n_2("face/computefeature")
    b_2<d0> faceAddFuture(@a_2 b0 requestBody);

    @j_2("Content-type:application/json;charset=UTF-8")
    @n_2("face/comparefacedat")
    b_2<d0> faceCompare(@a_2 b0 requestBody);

    @j_2("Content-type:application/json;charset=UTF-8")
    @n_2("face/del")
    b_2<d0> faceDel(@a_2 b0 requestBody);

    @j_2("Content-type:application/json;charset=UTF-8")
    @n_2("face/query")
    b_2<d0> queryFace(@a_2 b0 requestBody);
}
