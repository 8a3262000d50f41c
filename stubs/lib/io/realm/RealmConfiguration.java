/*
 * Stand-in for Realm's RealmConfiguration: the real Realm needs native code that can't run here
 * (see Realm.java). A configuration names a store: one in-memory store per file path (the app's
 * files folder plus the name) for the life of the process.
 */
package io.realm;

import java.io.File;

public class RealmConfiguration {
    final String path;
    final long schemaVersion;
    final boolean deleteRealmIfMigrationNeeded;
    final RealmMigration migration;

    private RealmConfiguration(Builder builder) {
        // The stored path is absolute but not canonical, so it may keep "." or ".." segments,
        // while Realm's getPath returns the canonical path of the file.
        path = new File(builder.folder, builder.name).getAbsolutePath();
        schemaVersion = builder.schemaVersion;
        deleteRealmIfMigrationNeeded = builder.deleteRealmIfMigrationNeeded;
        migration = builder.migration;
    }

    public String getPath() {
        return path;
    }

    public static class Builder {
        private final File folder;
        private String name = "default.realm";
        private long schemaVersion;
        private boolean deleteRealmIfMigrationNeeded;
        private RealmMigration migration;

        public Builder() {
            folder = Realm.filesDir();
        }

        public Builder name(String name) {
            if (name == null || name.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            }
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            deleteRealmIfMigrationNeeded = true;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            if (migration == null) {
                throw new IllegalArgumentException("A non-null migration must be provided");
            }
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
