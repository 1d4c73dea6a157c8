/*
 * Base query resolver whose getUser returns the User held in the GraphQL field's local context.
 */
package com.draradex.noms.app.auth;

import graphql.kickstart.tools.GraphQLQueryResolver;
import graphql.schema.DataFetchingEnvironment;

import models.users.User;

import org.jetbrains.annotations.NotNull;

public class AbstractGraphQLResolver implements GraphQLQueryResolver {

	public User getUser(@NotNull DataFetchingEnvironment environment) {
		return environment.getLocalContext();
	}
}
