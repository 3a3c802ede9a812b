/*
 * A stand-in for com.google.android.gms.fitness.FitnessOptions of play-services-fitness (not
 * served by the registries this build uses): the data types and access asked for, as a sign-in
 * extension whose scopes the real GoogleSignIn (play-services-auth) checks and requests.
 */
package com.google.android.gms.fitness;

import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;

public class FitnessOptions implements GoogleSignInOptionsExtension {
    public static final int ACCESS_WRITE = 1;

    private final List<Scope> scopes;

    private FitnessOptions(List<Scope> scopes) {
        this.scopes = scopes;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public int getExtensionType() {
        return FITNESS;
    }

    @Override
    public Bundle toBundle() {
        return new Bundle();
    }

    @Override
    public List<Scope> getImpliedScopes() {
        return new ArrayList<Scope>(scopes);
    }

    public static class Builder {
        private final List<Scope> scopes = new ArrayList<Scope>();

        public Builder addDataType(DataType type, int access) {
            Scope scope = new Scope(type.getScope(access == ACCESS_WRITE));
            if (!scopes.contains(scope)) scopes.add(scope);
            return this;
        }

        public FitnessOptions build() {
            return new FitnessOptions(scopes);
        }
    }
}
