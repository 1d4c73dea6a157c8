/*
 * Base mutation resolver whose getUser returns the User stored in the GraphQL field's local
 * context.
 */
package com.draradex.noms.app.auth;

import graphql.kickstart.tools.GraphQLMutationResolver;
import graphql.schema.DataFetchingEnvironment;

import models.users.User;

public class AbstractGraphQLMutationResolver implements GraphQLMutationResolver {
    
    public User getUser(DataFetchingEnvironment environment) {
        return environment.getLocalContext();
    }
}
