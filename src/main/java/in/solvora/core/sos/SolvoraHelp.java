package in.solvora.core.sos;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.squareup.okhttp.MediaType;

import in.solvora.core.Preconditions;
import in.solvora.core.SessionManager;
import in.solvora.io.models.HelpMessage;
import in.solvora.io.models.UserModel;
import in.solvora.io.transactions.TransactionFactory;

import java.io.File;

/**
 *
 * Raise a help alert.
 */

public class SolvoraHelp {

    private Context context;
    private File file;
    private MediaType mediaType;
    private String message;
    private double[] latLng;
    private String address;
    private HelpCallback uploadListener;
    private SOSTask sosTask;

    /**
     * Private, so instances come only from Builder.build. The session is asserted here, which
     * makes build fail when no user is logged in.
     */
    private SolvoraHelp(Context context, File file, MediaType mediaType, String message,
                         double[] latLng, String address, HelpCallback uploadListener){
        this.context = context;
        checkSessionNotNull();
        this.file = file;
        this.mediaType = mediaType;
        this.message = message;
        this.latLng = latLng;
        this.address = address;
        this.uploadListener = uploadListener;
    }

    public void sendHelp() {
        // The session is checked again because it may have ended since the object was built.
        checkSessionNotNull();
        // A cancelled earlier task never calls onPostExecute, so only the latest request reports
        // to the callback.
        if(sosTask != null) sosTask.cancel(true);
        sosTask = new SOSTask(SessionManager.get(context).getActiveUser());
        sosTask.execute();
    }

    void checkSessionNotNull() {
        Preconditions.assertSecured(SessionManager.get(context).getActiveUser(),
                "Must call \"login\" on Solvora first");
    }

    private class SOSTask extends AsyncTask<Void,Void,Boolean> {

        private UserModel userModel;

        public SOSTask(UserModel userModel){
            this.userModel = userModel;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            TransactionFactory factory;
            HelpMessage helpMessage = new HelpMessage();
            helpMessage.setMessage(message);
            helpMessage.setFile(file);
            // The file name and media type are sent only with an attachment. A media type given
            // with a null file is dropped.
            if(file != null){
                helpMessage.setFileName(file.getName());
                helpMessage.setMediaType(mediaType);
            }
            helpMessage.setLocation(latLng);
            helpMessage.setAddress(address);

            try{
                factory = new TransactionFactory(userModel);
                factory.<HelpMessage,Void>getTransaction("help_transaction").doPost(helpMessage);
            }catch (Exception e){
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // uploadListener is called without a null check, so setCallBack must be called before
            // sendHelp.
            if(success)uploadListener.onAlertRaised();
            else uploadListener.onAlertFailed();
        }
    }

    public static class Builder{
        private Context context;
        private File file;
        private MediaType mediaType;
        private String message = "";
        /**
         * Used when withLocation is never called. The array passed to withLocation is stored as
         * given, not copied.
         */
        private double[] latLng = {0.0,0.0};
        private String address = "";
        private HelpCallback callBack;

        public Builder(Context context){
            this.context = context;
        }

        /**
         * Attach a {@link File} to the message.
         * @param file the file to attach.
         * @param mediaType the media type of the file.
         * @return the current object.
         */
        public Builder attachFile(File file, @NonNull MediaType mediaType){
            // Passing a null file here leaves the message without an attachment.
            this.file = file;
            this.mediaType = mediaType;
            return this;
        }

        /**
         * The message text.
         * @param message the actual text message.
         * @return the current object.
         */
        public Builder withMessage(String message){
            this.message = message;
            return this;
        }

        /**
         * The current location, on where the help was raised.
         * @param latLng the current latitude and longitude.
         * @return the current object.
         */
        public Builder withLocation(double[] latLng){
            this.latLng = latLng;
            return this;
        }

        /**
         * The current formatted address of the location.
         * @param address the formatted address.
         * @return the current object.
         */
        public Builder withAddress(String address){
            this.address = address;
            return this;
        }

        /**
         * The callback to get status messages.
         * @param callBack callback for status messages.
         * @return the current object.
         */
        public Builder setCallBack(HelpCallback callBack){
            this.callBack = callBack;
            return this;
        }

        /**
         * @return the {@link SolvoraHelp} object.
         */
        public SolvoraHelp build(){
            return new SolvoraHelp(context, file, mediaType,
                    message, latLng, address, callBack);
        }
    }
}
