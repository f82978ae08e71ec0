package com.zaltatro.framework.component.base;

/**
 * Makes a new implementation of a module's service, for code that finds the factory by name
 * when the module engine holds no implementation.
 */
public interface ImplFactory<T> {

    T getANewImpl();
}
