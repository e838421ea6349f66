/*
 * Stand-in for Firebase's FirebaseOptions (com.google.firebase, not served here): the settings of one Firebase app,
 * built with the Builder members that NPFirebaseClinet.initFirebase calls.
 */
package com.google.firebase;

public final class FirebaseOptions {

	private final String apiKey;
	private final String projectId;

	private FirebaseOptions(Builder builder) {
		this.apiKey = builder.apiKey;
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
		private String projectId;

		public Builder setApiKey(String apiKey) {
			this.apiKey = apiKey;
			return this;
		}

		public Builder setApplicationId(String applicationId) {
			this.applicationId = applicationId;
			return this;
		}

		/**
		 * Unlike Firebase's builder, which keeps these three values and returns them through
		 * getters, this stub drops them.
		 */
		public Builder setDatabaseUrl(String databaseUrl) {
			return this;
		}

		public Builder setGcmSenderId(String gcmSenderId) {
			return this;
		}

		public Builder setStorageBucket(String storageBucket) {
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
