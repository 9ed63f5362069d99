/*
 * Carries one KSBaseEntity model as a task's parameter through a plain setter and getter.
 */
package com.telvovex.plugin.common.task.entry;

import com.telvovex.plugin.entity.KSBaseEntity;

public class TaskParamEntry<T> {
	private KSBaseEntity model;

	public void setModel(KSBaseEntity model) {
		this.model = model;
	}

	public KSBaseEntity getModel() {
		return model;
	}
}
