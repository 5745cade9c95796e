/*
 * Bridges calls from an AIR native extension to AnalyticsManager. Each nested FREFunction reads
 * positional arguments from the FREObject array, converts them to Java strings, ints or doubles,
 * and forwards them together with the context's Activity. The handlers keep no state of their own.
 * Every handler returns null, and any exception is printed with its cause and then swallowed.
 */
package jp.peldeVan.android.ane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import jp.peldeVan.android.AnalyticsManager;

public final class AnalyticsFunctions {
	
	/**
	 * As a non-static inner class, this handler can only be created through an enclosing
	 * AnalyticsFunctions instance. The same holds for its siblings.
	 */
	public final class SendUserInfoFunction implements FREFunction { 
		/* (non-Javadoc)
		 * @see com.adobe.fre.FREFunction#call(com.adobe.fre.FREContext, com.adobe.fre.FREObject[])
		 */
		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			// Arguments are read by position. With fewer than six elements, the array access
			// throws, the exception is caught below, and nothing is sent.
			try {	
				String name = args[0].getAsString();
				String email = args[1].getAsString();
				String gender = args[2].getAsString();
				String zip = args[3].getAsString();
				String tel = args[4].getAsString();
				String birthday = args[5].getAsString();

				// All six arguments are converted before this call, so a failed conversion on any
				// one of them skips the send entirely.
				AnalyticsManager.sendUserInfo(context.getActivity(), name, email, gender, zip, tel, birthday);	

			} catch (Exception e) {
				// The cause is printed as well so that an error wrapped inside the caught
				// exception is still visible.
				e.printStackTrace();
				if (e.getCause() != null) {
					e.getCause().printStackTrace();
				}
			}
			
			// The runtime gets no result object, whether the send succeeded or failed.
			return null;
		}
	}
	
	public final class SendEventFunction implements FREFunction { 
		/* (non-Javadoc)
		 * @see com.adobe.fre.FREFunction#call(com.adobe.fre.FREContext, com.adobe.fre.FREObject[])
		 */
		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			try {
				String category = args[0].getAsString();
				String action = args[1].getAsString();
				String label = args[2].getAsString();
				// The fourth argument must convert to an int. If it does not, getAsInt throws and
				// the event is dropped.
				int value = args[3].getAsInt();

				AnalyticsManager.sendEvent(context.getActivity(), category, action, label, value);	

			} catch (Exception e) {
				e.printStackTrace();
				if (e.getCause() != null) {
					e.getCause().printStackTrace();
				}
			}

			return null;
		}
	}
	
	public final class SendEventWithValueFunction implements FREFunction { 
		/* (non-Javadoc)
		 * @see com.adobe.fre.FREFunction#call(com.adobe.fre.FREContext, com.adobe.fre.FREObject[])
		 */
		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			try {
				String category = args[0].getAsString();
				String action = args[1].getAsString();
				String label = args[2].getAsString();
				String sku = args[3].getAsString();
				String priceType = args[4].getAsString();
				String currency = args[5].getAsString();
				// The price is read as a double and the value as an int. The nine arguments must
				// arrive in exactly this order.
				double price = args[6].getAsDouble();
				int value = args[7].getAsInt();
				String productNames = args[8].getAsString();

				// This overload of sendEvent is chosen by its ten-argument list, unlike the
				// five-argument call in SendEventFunction.
				AnalyticsManager.sendEvent(context.getActivity(), category, action, label, sku, priceType, currency, price, value, productNames);	

			} catch (Exception e) {
				e.printStackTrace();
				if (e.getCause() != null) {
					e.getCause().printStackTrace();
				}
			}

			return null;
		}
	}
	
	public final class EndSessionFunction implements FREFunction { 
		/* (non-Javadoc)
		 * @see com.adobe.fre.FREFunction#call(com.adobe.fre.FREContext, com.adobe.fre.FREObject[])
		 */
		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			try {
				// This handler takes no arguments, and args is ignored.
				AnalyticsManager.sendEndSession(context.getActivity());	
			} catch (Exception e) {
				e.printStackTrace();
				if (e.getCause() != null) {
					e.getCause().printStackTrace();
				}
			}
			return null;
		}
	}

	public final class SendPackageInfoFunction implements FREFunction { 
		/* (non-Javadoc)
		 * @see com.adobe.fre.FREFunction#call(com.adobe.fre.FREContext, com.adobe.fre.FREObject[])
		 */
		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			try {
				// The package name is read from the same Activity that is passed as the second
				// argument.
				AnalyticsManager.a(context.getActivity().getPackageName(), context.getActivity());	
			} catch (Exception e) {
				e.printStackTrace();
				if (e.getCause() != null) {
					e.getCause().printStackTrace();
				}
			}
			return null;
		}
	}

}
