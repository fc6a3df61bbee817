/*
 * Reuses its parent class unchanged under this package's name.
 */
package com.velsavan.wrapper;

public class UnityWrapper extends com.velsavan.ad.cn.unity.UnityWrapper {

}
