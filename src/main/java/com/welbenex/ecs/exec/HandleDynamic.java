/*
 * Handle that can resolve its component lazily. If the base lookup finds none, the control
 * variable's int value is passed to getComponent(int) and the result is cached with set; destroy
 * clears that cache.
 */
package com.welbenex.ecs.exec;

import java.awt.Component;

public class HandleDynamic extends Handle {

	private Variable dynamicControl;


	public HandleDynamic(Variable control){
		this.dynamicControl = control;
	}

	public HandleDynamic(int handle, boolean register) {
		super(handle, register);
	}

	public HandleDynamic(int handle) {
		super(handle);
	}

	@Override
	public Component getComponent() {

		Component c = super.getComponent();
		if (c != null) return c;
			
		if ( dynamicControl != null ) {
			c = getComponent(dynamicControl.toInt());
			set(c);
			return c;
		}
		return null;
	}

	@Override
	public void destroy(){
		super.destroy();
		set(null);
	}
}
