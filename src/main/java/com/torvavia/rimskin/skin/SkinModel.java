/*
 * Model variants for a skin; SkinScanner always assigns CLASSIC.
 */
package com.torvavia.rimskin.skin;

public enum SkinModel {

    CLASSIC,

    SLIM
}
