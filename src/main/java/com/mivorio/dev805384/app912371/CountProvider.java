/*
 * Declares a single method that reports an integer count.
 */
package com.mivorio.dev805384.app912371;

public interface CountProvider {
    int getCount();
}
