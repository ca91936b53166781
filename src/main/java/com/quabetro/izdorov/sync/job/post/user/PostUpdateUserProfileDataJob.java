/*
 * Saves the edited user locally with the profile-sent flag cleared, builds a GeneralClientInfoTO
 * from the user plus the username and language held by HPModel, and sends it through the user
 * service. Only when that call returns does it set the flag and save the user again. Because the
 * flag goes to false first, a failed send leaves the stored user showing an unsent profile.
 * notifyUI runs the optional callback with null.
 */
package com.quabetro.izdorov.sync.job.post.user;

import android.util.Log;

import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.dto.token.GeneralClientInfoTO;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.sync.job.Job;
import com.quabetro.izdorov.utils.DateUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;

/**
 * Saves the user's edited profile (gender, activity, birth date, height, weight) and sends it to
 * the server, which returns it with the next sign-in. The callback runs once the server has it.
 */
public class PostUpdateUserProfileDataJob extends Job {
    /**
     * The entity being sent; execute changes its sent flag and writes it through UserEDao twice.
     */
    private UserE user;
    /**
     * Optional; notifyUI checks it for null.
     */
    private SCallback finishJob;

    public PostUpdateUserProfileDataJob(UserE user, SCallback finish) {
        this.user = user;
        this.finishJob = finish;
    }

    @Override
    public int execute() {
        try {
            // Cleared and saved before any network call, so a failure at any later step leaves the
            // profile flagged as not sent.
            user.setIsProfileSended(false);
            UserEDao.update(user);

            // Username and language come from HPModel, the e-mail from the user; the second
            // argument is passed as null.
            GeneralClientInfoTO to = new GeneralClientInfoTO(HPModel.getInstance().getUsername(), null, user.getEmail(), HPModel.getInstance().getLanguage());
            to.setGender(user.getGender());
            // Activity is null when no sport activity is set, otherwise its value.
            to.setActivity(user.getSportActivity() != null ? user.getSportActivity().getValue() : null);
            to.setBirthDate(DateUtil.initDateEx(user.getBirthdate()));
            to.setHeight(user.getHeight());
            to.setWeight(user.getWeight());
            ServerServiceManager.getInstance().getUserService().addUpdateUserProfile(to);

            // Reached only when addUpdateUserProfile returned without throwing.
            user.setIsProfileSended(true);
            UserEDao.update(user);
            return Job.RESULT_OK;
        } catch (SocketTimeoutException e) {
            return Job.RESULT_TIMEOUT;
        } catch (ServerConnectionException e) {
            e.printStackTrace();
            return Job.RESULT_BACKEND_FAULT;
        } catch (SQLException e) {
            e.printStackTrace();
            return Job.RESULT_DATABASE_FAULT;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return Job.RESULT_BACKEND_BAD_RESPONSE;
        } catch (IOException e) {
            e.printStackTrace();
            return Job.RESULT_BACKEND_NO_RESPONSE;
        } catch (HttpResponceException e) {
            e.printStackTrace();
            return Job.RESULT_BACKEND_BAD_RESPONSE;
        } catch (InternetMissingConnectionException e) {
            e.printStackTrace();
            return Job.RESULT_NO_CONNECTION;
        } catch (OfflineModeException e) {
            Log.i(this.getClass().getSimpleName(), "Offline mode!!!");
            return Job.RESULT_OFFLINE_MODE;
        }
    }

    @Override
    public void notifyUI() {
        if (finishJob != null) {
            // The callback always receives null.
            finishJob.run(null);
        }
    }
}
