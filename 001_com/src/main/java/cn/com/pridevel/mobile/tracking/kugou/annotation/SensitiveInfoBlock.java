package cn.com.pridevel.mobile.tracking.kugou.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/** Marks a method that hands out a device identifier, so privacy reviews can find it. */
@Target(ElementType.METHOD)
public @interface SensitiveInfoBlock {
}
