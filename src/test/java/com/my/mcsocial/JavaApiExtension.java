package com.my.mcsocial;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.Map;

/**
 * The extension with more functions for the tests: "publishOpenGraph" namespace action, which
 * calls MCSFacebook's Java API as an app would (events openGraphSuccess / openGraphError), and
 * "renewInstance" and "mrgs" (MRGSFunction).
 */
public class JavaApiExtension extends MCSocialExtension {

	@Override
	public FREContext createContext(String contextType) {
		return new MCSocialContext() {
			@Override
			public Map<String, FREFunction> getFunctions() {
				Map<String, FREFunction> functions = super.getFunctions();
				functions.put("publishOpenGraph", new FREFunction() {
					@Override
					public FREObject call(final FREContext context, FREObject[] args) {
						MCSOpenGraphRequest request = new MCSOpenGraphRequest();
						request.namespace = args[0].getAsString();
						request.action = args[1].getAsString();
						request.putParam("song", "https://example.com/song");
						MCSFacebook.instance().publishOpenGraphTimeline(request, new MCSFacebook.OpenGraphCallback() {
							@Override
							public void onSuccess(MCSOpenGraphRequest request) {
								context.dispatchStatusEventAsync("openGraphSuccess", request.getRequestId());
							}

							@Override
							public void onError(MCSocialException e) {
								context.dispatchStatusEventAsync("openGraphError", e.getClass().getSimpleName());
							}
						});
						return null;
					}
				});
				// "renewInstance" class: the network's next instance() is a new object, as after a restart.
				functions.put("renewInstance", new FREFunction() {
					@Override
					public FREObject call(FREContext context, FREObject[] args) {
						try {
							java.lang.reflect.Field instance = Class.forName(args[0].getAsString()).getDeclaredField("mInstance");
							instance.setAccessible(true);
							instance.set(null, null);
						} catch (Exception e) {
							throw new IllegalStateException(e);
						}
						return null;
					}
				});
				functions.put("mrgs", new MRGSFunction());
				return functions;
			}
		};
	}
}
