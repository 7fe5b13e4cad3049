/*
 * Query over an order group. The four optional features, assignedToResourceId, checksum,
 * description and plannedExecutionAt, each come with a presence predicate plus exists and for-all
 * predicates, while the mandatory groupType, id and name get direct predicates. Every feature also
 * has an orderBy method.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * The standard query.
 */
public interface OrderGroupTQuery extends org.w3c.cci2.AnyTypePredicate {

	org.w3c.cci2.StringTypePredicate thereExistsAssignedToResourceId();

	org.w3c.cci2.StringTypePredicate thereExistsChecksum();

	org.w3c.cci2.StringTypePredicate thereExistsDescription();

	/**
	 * plannedExecutionAt is the only date feature here and is compared as java.util.Date.
	 */
	org.w3c.cci2.ComparableTypePredicate<java.util.Date> thereExistsPlannedExecutionAt();

	org.w3c.cci2.OptionalFeaturePredicate assignedToResourceId(
	);

	org.w3c.cci2.StringTypePredicate forAllAssignedToResourceId();

	org.w3c.cci2.OptionalFeaturePredicate checksum(
	);

	org.w3c.cci2.StringTypePredicate forAllChecksum();

	org.w3c.cci2.OptionalFeaturePredicate description(
	);

	org.w3c.cci2.StringTypePredicate forAllDescription();

	org.w3c.cci2.ComparableTypePredicate<Integer> groupType(
	);

	org.w3c.cci2.StringTypePredicate id(
	);

	org.w3c.cci2.StringTypePredicate name(
	);

	org.w3c.cci2.OptionalFeaturePredicate plannedExecutionAt(
	);

	org.w3c.cci2.ComparableTypePredicate<java.util.Date> forAllPlannedExecutionAt();

	org.w3c.cci2.StringTypeOrder orderByAssignedToResourceId(
	);

	org.w3c.cci2.StringTypeOrder orderByChecksum(
	);

	org.w3c.cci2.StringTypeOrder orderByDescription(
	);

	/**
	 * groupType is an int, so it uses an Integer comparison and a SimpleTypeOrder.
	 */
	org.w3c.cci2.SimpleTypeOrder orderByGroupType(
	);

	org.w3c.cci2.StringTypeOrder orderById(
	);

	org.w3c.cci2.StringTypeOrder orderByName(
	);

	org.w3c.cci2.SimpleTypeOrder orderByPlannedExecutionAt(
	);

}
