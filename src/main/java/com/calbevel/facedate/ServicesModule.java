/*
 * Guice module whose only binding is a provider method; it creates a new FacesService around the
 * injected DefaultClient on each request.
 */
package com.calbevel.facedate;

import com.calbevel.facedate.core.client.DefaultClient;
import com.calbevel.facedate.core.service.FacesService;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;

public class ServicesModule extends AbstractModule {

    @Override
    protected void configure() {
    

    }

    @Provides FacesService facesService (DefaultClient client) {
    	return new FacesService(client);
    }

}
