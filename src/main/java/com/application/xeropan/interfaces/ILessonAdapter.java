/*
 * Generic contract for handing an adapter a fresh list of T items.
 */
package com.application.xeropan.interfaces;

import java.util.List;

public interface ILessonAdapter<T> {
    void refreshData(List<T> data);
}
