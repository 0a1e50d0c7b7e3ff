/*
 * Reports a custom revenue event to the Singular SDK from an AIR extension call. The result comes
 * back as a dispatched JSON payload, and the FREObject return value is always null. call refreshes
 * the shared extension context, reads nine positional arguments and hands them to customRevenue.
 * customRevenue calls Singular.customRevenue and dispatches a CUSTOM_REVENUE payload that echoes
 * every field. If reading the arguments fails, call reports it; if the SDK call or the JSON
 * building fails, customRevenue reports it. Both failures send the same success-false shape,
 * carrying id, key, sent false and the error message.
 */
package com.zalmevio.air.android.singular.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalmevio.air.android.singular.AndroidSingularExtension;
import com.zalmevio.air.android.singular.actions.AndroidSingularActions;
import com.zalmevio.air.android.singular.events.AndroidSingularEvent;
import com.singular.sdk.Singular;

import org.json.JSONObject;

public class CustomRevenueFunction implements FREFunction {
	
	private static final String TAG = "CustomRevenueFunction";
	
	/**
	 * The argument order is fixed: id, key, currency, amount, SKU, name, category, quantity,
	 * price. If an argument is missing or has the wrong AIR type, an exception is thrown before
	 * the SDK is touched and ends in the catch below.
	 */
	@Override
	public FREObject call( FREContext context, FREObject[] args ) {
		
		Log.v(TAG, "call");
		
		//update context
		AndroidSingularExtension.updateContext(context);
		
		// These are declared outside the try so the failure payload can echo whatever id and key
		// were read before the exception. org.json's put removes a key whose value is null, so if
		// args[0] fails, the payload has no id field.
		String  id               = null;
		String  currency         = null;
		Double  amount           = null;
        String  key              = null;
        String  productSKU       = null;
        String  productName      = null;
        String  productCategory  = null;
        Integer productQuantity  = null;
        Double  productPrice     = null;

        try {
			id               = args[0].getAsString();
			key              = args[1].getAsString();
            currency         = args[2].getAsString();
            amount           = args[3].getAsDouble();
            productSKU       = args[4].getAsString();
            productName      = args[5].getAsString();
            productCategory  = args[6].getAsString();
            productQuantity  = args[7].getAsInt();
            productPrice     = args[8].getAsDouble();

		    customRevenue( id, key, currency, amount, productSKU, productName, productCategory, productQuantity, productPrice );
			
			return null;
			
		} catch(Exception e) {
			e.printStackTrace();
			// JSONObject.put declares the checked JSONException, so building the failure payload
			// needs its own try. An error there is silently dropped.
			try {
				AndroidSingularExtension.dispatch(
					AndroidSingularEvent.SINGULAR, 
					new JSONObject()
						.put(
							"action",
							AndroidSingularActions.CUSTOM_REVENUE
						)
						.put(
							"success",
							false
						)
						.put(
							"data",
							new JSONObject()
								.put(
									"id",
									id
								)
								.put(
									"sent",
									false
								) 
								.put(
									"key",
									key
								) 
						)
						.put(
							"error",
							e.getMessage()
						)
						.toString()
				);
			} catch(Exception _e) {
			}
			return null;
		}
	}
	
	/**
	 * success true here only means nothing threw; whether the SDK accepted the event travels
	 * separately in data.sent. The id is never given to the SDK and only lets the caller match
	 * this reply to its request.
	 */
	private void customRevenue( String id,
						        String key,
						        String currency,
						        double amount,
						        String productSKU,
						        String productName,
						        String productCategory,
						        int productQuantity,
						        double productPrice) {
		Log.v(TAG, "customRevenue");
		
		try{
			
			boolean sent = Singular.customRevenue(key, currency, amount, productSKU, productName, productCategory, productQuantity, productPrice);
			// put with a double throws for a NaN or infinite amount or productPrice. That happens
			// after Singular.customRevenue has already run, so such input is reported through the
			// failure payload below.
			AndroidSingularExtension.dispatch(
				AndroidSingularEvent.SINGULAR, 
				new JSONObject()
					.put(
						"action",
						AndroidSingularActions.CUSTOM_REVENUE
					)
					.put(
						"success",
						true
					)
					.put(
						"data",
						new JSONObject()
							.put(
								"id",
								id
							)
							.put(
								"sent",
								sent
							) 
							.put(
								"key",
								key
							) 
                            .put(
                                "currency",
                                currency
                            )
                            .put(
								"amount",
								amount
							)
                            .put(
                                "productSKU",
                                productSKU
							)
                            .put(
                                "productName",
                                productName
                            )
                            .put(
                                "productCategory",
                                productCategory
                            )
                            .put(
                                "productQuantity",
                                productQuantity
                            )
                            .put(
                                "productPrice",
                                productPrice
                            )
					)
					.toString()
			);
			
		}catch(Exception e){
			e.printStackTrace();
			
			try {
				// This uses the same failure shape as call, so the receiver sees one format
				// whichever stage failed. If e.getMessage() is null, put leaves out the error
				// field.
				AndroidSingularExtension.dispatch(
					AndroidSingularEvent.SINGULAR, 
					new JSONObject()
						.put(
							"action",
							AndroidSingularActions.CUSTOM_REVENUE
						)
                        .put(
                            "success",
                            false
                        )
						.put(
							"data",
							new JSONObject()
								.put(
									"id",
									id
								)
								.put(
									"sent",
									false
								) 
								.put(
									"key",
									key
								) 
						)
						.put(
							"error",
							e.getMessage()
						)
						.toString()
				);
			} catch(Exception _e) {
			}
			
		}
		
	}
	
}
