/*
 * Root Guice module. It installs ServicesModule and builds each DefaultClient from the injected
 * UdidProvider and UserAgentProvider; ServicesModule's FacesService provider then receives that
 * client.
 */
package com.calbevel.facedate;

import com.calbevel.facedate.core.client.DefaultClient;
import com.calbevel.facedate.core.service.UdidProvider;
import com.calbevel.facedate.core.service.UserAgentProvider;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;

public class FaceDateModule extends AbstractModule {

	@Override
	protected void configure() {
		install(new ServicesModule());
	}

	@Provides 
	DefaultClient defaultClient(UdidProvider udidProvider, UserAgentProvider userAgentProvider) {
		return new DefaultClient(udidProvider, userAgentProvider);
	}
}
