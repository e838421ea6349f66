/*
 * Stand-in for Firebase's FirebaseOptions (com.google.firebase, not served here): the settings of one Firebase app,
 * built with the Builder members that NPFirebaseClinet.initFirebase calls.
 */
package com.google.firebase;

public final class FirebaseOptions {

	private final String apiKey;
	private final String applicationId;
	private final String databaseUrl;
	private final String gcmSenderId;
	private final String storageBucket;
	private final String projectId;

	private FirebaseOptions(Builder builder) {
		this.apiKey = builder.apiKey;
		this.applicationId = builder.applicationId;
		this.databaseUrl = builder.databaseUrl;
		this.gcmSenderId = builder.gcmSenderId;
		this.storageBucket = builder.storageBucket;
		this.projectId = builder.projectId;
	}

	public String getApiKey() {
		return apiKey;
	}

	public String getProjectId() {
		return projectId;
	}

	public static final class Builder {
		private String apiKey;
		private String applicationId;
		private String databaseUrl;
		private String gcmSenderId;
		private String storageBucket;
		private String projectId;

		public Builder setApiKey(String apiKey) {
			this.apiKey = apiKey;
			return this;
		}

		public Builder setApplicationId(String applicationId) {
			this.applicationId = applicationId;
			return this;
		}

		public Builder setDatabaseUrl(String databaseUrl) {
			this.databaseUrl = databaseUrl;
			return this;
		}

		public Builder setGcmSenderId(String gcmSenderId) {
			this.gcmSenderId = gcmSenderId;
			return this;
		}

		public Builder setStorageBucket(String storageBucket) {
			this.storageBucket = storageBucket;
			return this;
		}

		public Builder setProjectId(String projectId) {
			this.projectId = projectId;
			return this;
		}

		/** The application id is the one setting an app cannot go without. */
		public FirebaseOptions build() {
			if (applicationId == null || applicationId.isEmpty()) {
				throw new IllegalStateException("ApplicationId must be set.");
			}
			return new FirebaseOptions(this);
		}
	}
}
