/*
 * Keeps an anonymous account signed in through the Firebase account service and stores its data in
 * the Firestore "users" collection. authenticate chooses between register, which creates a random
 * email used as both email and password, and login, which reuses those stored credentials and then
 * loads data. The base class's authenticating flag lets only one attempt run at a time, and
 * failures either retry at once or call authenticate again after a delay. Facebook registration
 * looks up an account by Facebook ID, adopts its login and authenticates again as that account.
 * The load, update, save and delete executors act on the document keyed by the current user id,
 * and report a null error when not authenticated.
 */
package com.jalbevio.commons.account.firebase.firestore;

import com.jalbevio.commons.CommonsConfig;
import com.jalbevio.commons.CommonsData;
import com.jalbevio.commons.account.AbstractAccountData;
import com.jalbevio.commons.account.AccountManager;
import com.jalbevio.commons.account.AuthenticationData;
import com.jalbevio.commons.account.firebase.FirebaseAccountService;
import com.jalbevio.commons.account.firebase.FirebaseUserData;
import com.jalbevio.commons.facebook.FacebookManager;
import com.jalbevio.commons.server.ServerError;
import com.jalbevio.commons.server.firebase.firestore.Firestore;
import com.jalbevio.commons.server.firebase.firestore.FirestoreCollection;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.commons.util.StringUtils;
import com.jalbevio.commons.util.TimerUtils;

import java.util.Map;

import org.robovm.pods.Callback1;
import org.robovm.pods.Platform;

public class FirebaseFirestoreAccountManager extends AccountManager
{
	/**
	 * Resolved lazily by service(); read it through that method, not directly.
	 */
	private FirebaseAccountService service;
	private FirestoreCollection users;
	/**
	 * Delay passed to TimerUtils.schedule before authenticate is tried again after a register or
	 * login failure that has no immediate retry.
	 */
	private static final float RETRY_AUTHENTICATION_INTERVAL = 30;
	
	public FirebaseFirestoreAccountManager()
	{
		// When Facebook disconnects, any live session is logged out and authenticate runs again,
		// which logs in with the stored credentials or registers.
		FacebookManager.getInstance().registerConnectListener((connected, wasConnected) ->
		{
			if (!connected)
			{
				if (isAuthenticated()) service().logout();
				authenticate();
			}
		});
	}
	
	@Override
	public void authenticate()
	{
		if (!isRegistered())
		{
			// True only if CommonsData is not yet registered, so the app-wide registered flag is
			// set on the first registration only.
			register(!CommonsData.getInstance().isRegistered());
		}
		else if (!isAuthenticated())
		{
			login();
		}
		else Debug.log(TAG, "User already authenticated.");
	}

	private void register(boolean markRegistered)
	{
		if (!authenticating)
		{
			authenticating = true;

			// Sixteen characters drawn from the given set form the local part, so each retry gets
			// a new address.
			String newGoogleMail = StringUtils.generateRandomString("1234567890abcdef", 16) + "@accounts.example";
			Debug.log(TAG, "REGISTER: " + newGoogleMail);
			service().registerWithEmailAndPassword(newGoogleMail, newGoogleMail, (data) ->
			{
				// Must run before saveDataExecute, which needs the user id and token that this
				// sets to pass isAuthenticated and address the document.
				updateAuthenticationData(data);
				AuthenticationData authenticationData = AuthenticationData.getInstance();
				authenticationData.setEmail(newGoogleMail);
				authenticationData.setPassword(newGoogleMail);
				AbstractAccountData accountData = AbstractAccountData.getInstance();
				accountData.setName(data.uid);
				accountData.setLogin(newGoogleMail);
				Debug.log(TAG, "REGISTER: Success");
				if (markRegistered) CommonsData.getInstance().setRegistered();
				// authenticating stays true until the first save finishes, blocking login and
				// register meanwhile; on failure the flag is cleared and saveData is called again.
				saveDataExecute(accountData,() -> authenticating = false, (error) ->
				{
					if (error != null) error.printStackTrace();
					//TODO: Implement error handling for save
					authenticating = false;
					saveData();
				});
			}, (error) ->
			{
				// Error code 17007 triggers an immediate retry with a fresh address; the flag is
				// cleared first because register returns early while it is set.
				if (error instanceof ServerError && ((ServerError) error).getCode() == 17007)
				{
					Debug.err(TAG, "REGISTER: Failed: Email already in use. Retry with new email...");
					authenticating = false;
					register(markRegistered);
				}
				else
				{
					Debug.err(TAG, "REGISTER: Failed: " + error);
					authenticating = false;
					scheduleRetryAuthentication();
				}
					
			});
		}
	}

	private void login()
	{
		if (!authenticating)
		{
			authenticating = true;
			Debug.log(TAG, "LOGIN...");
			loginWithEmailExecute();
		}
	}
	
	private void loginWithEmailExecute()
	{
		AuthenticationData authenticationData = AuthenticationData.getInstance();
		service().loginWithEmailAndPassword(authenticationData.getEmail(), authenticationData.getPassword(), (result) ->
		{
			updateAuthenticationData(result);
			Debug.log(TAG, "LOGIN: Success");
			authenticating = false;
			// Runs after the flag is cleared, so a reload can proceed without being blocked by
			// this login.
			loadData();
		},(error) ->
		{
			authenticating = false;
			// Error code 17004 starts a new registration without touching CommonsData's registered
			// flag.
			if (error instanceof ServerError && ((ServerError) error).getCode() == 17004)
			{
				Debug.err(TAG, "LOGIN: User credentials are invalid!");
				register(false);
			}
			else
			{
				Debug.err(TAG, "LOGIN: Failed: " + error);
				scheduleRetryAuthentication();
			}
		});
	}
	
	private void updateAuthenticationData(FirebaseUserData result)
	{
		AuthenticationData authenticationData = AuthenticationData.getInstance();
		AbstractAccountData accountData = AbstractAccountData.getInstance();
		if (result.name != null) authenticationData.setUsername(result.name);
		// Login is filled from the service only when empty, so a generated or adopted login is
		// kept.
		if (result.email != null && accountData.getLogin() == null) accountData.setLogin(result.email);
		authenticationData.setUserId(result.uid);
		authenticationData.setUserToken(result.token);
	}
	
	@Override
	public boolean isRegistered()
	{
		AuthenticationData authenticationData = AuthenticationData.getInstance();
		// Counts as registered only if the superclass agrees and the stored email is non-null and
		// equal to the stored password, as register and completeFacebook store them.
		return super.isRegistered() && authenticationData.getEmail() != null && authenticationData.getEmail().equals(authenticationData.getPassword());
	}
	
	private boolean isAuthenticated()
	{
		AuthenticationData authenticationData = AuthenticationData.getInstance();
		// Both a service session and a stored token are required; the executors below all depend
		// on this check.
		return service().isAuthenticated() && authenticationData.getUserToken() != null;
	}

	private void scheduleRetryAuthentication()
	{
		TimerUtils.schedule(() -> authenticate(), RETRY_AUTHENTICATION_INTERVAL);
	}
	
	@Override
	public void registerWithFacebook()
	{
		String facebookId = FacebookManager.getInstance().getUserProfile().getId();
		String facebookToken = FacebookManager.getInstance().getUserProfile().getAccessToken();
		if (!StringUtils.isEmpty(facebookId) && !StringUtils.isEmpty(facebookToken))
		{
			FirebaseFirestoreAccountFunctions.queryFacebookId(facebookId, facebookToken, (result, error) ->
			{
				// Called before the result is inspected, so it runs whether or not a user was
				// found.
				completeFacebookRegistration();
				if (result != null)
				{
					Debug.log(TAG, "FACEBOOK REGISTER: Found user with facebookId! Deleting old user now...");
					// The current document is deleted only when a user id exists; completeFacebook
					// runs from the delete callback whatever error it reports.
					if (AuthenticationData.getInstance().getUserId() != null)
						deleteDataExecute(deleteError -> completeFacebook(result));
					else completeFacebook(result);
				}
				else
				{
					if (error != null) Debug.err(TAG, "FACEBOOK REGISTER: Failed to find Facebook ID: " + error);
					else Debug.log(TAG, "FACEBOOK REGISTER: Completed, but no user with this Facebook ID found!");
					// No match keeps the current anonymous account and just makes sure it is
					// signed in.
					authenticate();
				}
			});
		}
		else Debug.err(TAG, "FACEBOOK REGISTER: Failed: Facebook ID or access token == null");
	}
	
	private void completeFacebook(AbstractAccountData result)
	{
		String email = result.getLogin();
		AuthenticationData authenticationData = AuthenticationData.getInstance();
		authenticationData.setEmail(email);
		authenticationData.setPassword(email);
		AbstractAccountData accountData = AbstractAccountData.getInstance();
		accountData.updateFromRegistration(result);
		// Logging out makes the following authenticate log in with the adopted credentials instead
		// of keeping the old session.
		if (isAuthenticated()) service().logout();
		lastLoadTime = lastStoreTime = 0;
		lastStoredData = null;
		authenticate();
		Debug.log(TAG, "FACEBOOK REGISTER: Success! Synchronized data with existing Facebook user.");
	}

	//Firestore implementation
	@Override
	protected void loadDataExecute(Callback1<AbstractAccountData> onSuccess, Callback1<Throwable> onError)
	{
		// When not authenticated, onError receives null rather than an exception.
		if (isAuthenticated())
		{
			try
			{
				users().document(AuthenticationData.getInstance().getUserId()).get((result, error) ->
				{
					// A missing document counts as failure, so onError may be invoked with a null
					// error.
					if (result != null && result.exists() && error == null)
							onSuccess.invoke(result.toObject(CommonsConfig.getInstance().getAccountClass()));
					else onError.invoke(error);
				});
			} catch (Throwable error)
			{
				onError.invoke(error);
			}
		}
		else onError.invoke(null);
	}

	@Override
	protected void updateDataExecute(Map<String, Object> map, Runnable onSuccess, Callback1<Throwable> onError)
	{
		if (isAuthenticated())
		{
			try
			{
				String userId = AuthenticationData.getInstance().getUserId();
				// update changes only the given fields, whereas saveDataExecute replaces the whole
				// document with set.
				users().document(userId).update(map, error ->
				{
					if (error == null) onSuccess.run();
					else onError.invoke(error);
				});
			}
			catch (Throwable error)
			{
				onError.invoke(error);
			}
		}
		else onError.invoke(null);
	}

	@Override
	protected void saveDataExecute(AbstractAccountData data, Runnable onSuccess, Callback1<Throwable> onError)
	{
		if (isAuthenticated())
		{
			try
			{
				String userId = AuthenticationData.getInstance().getUserId();
				users().document(userId).set(data, error ->
				{
					if (error == null) onSuccess.run();
					else onError.invoke(error);
				});
			} catch (Throwable error)
			{
				onError.invoke(error);
			}
		}
		else onError.invoke(null);
	}

	private void deleteDataExecute(Callback1<Throwable> onError)
	{
		if (isAuthenticated())
		{
			try
			{
				// The single callback receives the delete outcome, so callers continue from it on
				// success and failure alike.
				users().document(AuthenticationData.getInstance().getUserId()).delete(onError);
			} catch (Throwable error)
			{
				onError.invoke(error);
			}
		}
		else onError.invoke(null);
	}

	private FirebaseAccountService service()
	{
		// Fetched once from the Platform and cached for later calls.
		if (service == null) service = Platform.getPlatform().getInstance(FirebaseAccountService.class);
		return service;
	}
	
	private FirestoreCollection users()
	{
		// The collection reference is created on first use and reused afterwards.
		if (users == null) users = Firestore.getDatabase().collection("users");
		return users;
	}
}
