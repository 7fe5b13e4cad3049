/*
 * Builds a flat, depth-ordered list of classification nodes for the subtree below a given product
 * classification. buildTree loads every non-disabled classification into a path-keyed map of Node
 * objects and links them through the stored SUPERCLASS relationships. addNodesToList then walks
 * from the root node depth first, appending each visited node with its depth. For non-admins, the
 * subclasses of BUSINESS_ROOT form a separate set, and the walk crosses between that set and the
 * rest only directly below BUSINESS_ROOT; for admins, nothing below BUSINESS_ROOT is added.
 */
package net.welvobex.model.product1.cci;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.jdo.JDOHelper;
import javax.jdo.PersistenceManager;
import javax.jdo.Query;

import net.welvobex.base.ExpBuilder;
import net.welvobex.base.codes.ExceptionCode;
import net.welvobex.base.codes.ProductClassRelation;
import net.welvobex.model.cci.NoArg;
import net.welvobex.model.cci.Segments;

import org.melmetra.kernel.product1.cci2.ProductClassificationRelationshipQuery;
import org.melmetra.kernel.product1.jmi1.ProductClassificationRelationship;
import org.melmetra.lifestock.kernel.product1.cci2.AcoProductClassificationQuery;
import org.melmetra.lifestock.kernel.product1.jmi1.AcoProductClassification;
import org.openmdx.base.exception.ServiceException;
import org.openmdx.base.naming.Path;
import org.openmdx.base.persistence.cci.PersistenceHelper;

/**
 * Builds the class tree of product classifications below a given root classification.
 */
public class ClassTree {

    static final private Logger performanceLogger = Logger.getLogger("net.welvobex.performance.Perf");

    /**
     * Instantiates a new class tree.
     */
    private ClassTree() {
        // empty
    }

    /**
     * Returns the root node first, then its descendants in depth-first preorder; sibling order
     * follows HashSet iteration and is not fixed. A disabled classification is absent from the
     * map, so passing one as the root leads to the assertion failure below.
     */
    public static List<Node> buildTree(AcoProductClassification productClass ) throws ServiceException {
		PersistenceManager pm = JDOHelper.getPersistenceManager(productClass);
        Set<Path> subclasssPaths = new HashSet<Path>();
        // Paths of the classifications returned by productClass.subclasses(...); the relationship
        // loop lets only these become a node's parent.
        for (AcoProductClassification subclass : (List<AcoProductClassification>) (List) productClass.subclasses(PP.subclasses(true)).getClassification()){
            subclasssPaths.add(subclass.refGetPath());
        }

		// alle nicht disabled AcoProductClassification laden
		AcoProductClassificationQuery q = (AcoProductClassificationQuery) pm.newQuery(AcoProductClassification.class);
		q.forAllDisabled().isFalse();
		((Query) q).getFetchPlan().setFetchSize(500);
		List<AcoProductClassification> allProductClasses = (List<AcoProductClassification>) (List) Segments.welvobex(pm).products().getProductClassification(q);

		// Filled with BUSINESS_ROOT's subclasses for non-admins and replaced by an empty set for
		// admins, so for admins the side test in addNodesToList never excludes a child.
		Set<Path> disabledProductClassesPathes = new HashSet<Path>();
		// Für Nicht-Admins die Unterklassen von BUSINESS_ROOT sammeln
        if (!Segments.welvobex(JDOHelper.getPersistenceManager(productClass)).admin().userInfo(NoArg.inst()).isAdmin()){
	        for (AcoProductClassification pc : (List<AcoProductClassification>) (List) SystemClassifications.BUSINESS_ROOT.get(pm).subclasses(PP.subclasses(false)).getClassification()){
	            disabledProductClassesPathes.add(pc.refGetPath());
	        }
        }else{
            disabledProductClassesPathes = Collections.emptySet();
        }

		HashMap<Path, Node> map = new HashMap<Path, Node>();

		for (AcoProductClassification pc : allProductClasses){
			Node n = new Node(pc);
			map.put(pc.refGetPath(),n);
		}

		ProductClassificationRelationshipQuery qSpec = (ProductClassificationRelationshipQuery)
				PersistenceHelper.newQuery(pm.getExtent(ProductClassificationRelationship.class),
						Segments.welvobex(pm).products().refGetPath()
						.getDescendant("productClassification", ":*", "relationship", ":*"));
		qSpec.relationshipType().equalTo(ProductClassRelation.SUPERCLASS.code());
		((Query) qSpec).getFetchPlan().setFetchSize(1000);

		List<ProductClassificationRelationship> allSuperClasses = (List<ProductClassificationRelationship>) (List) Segments.welvobex(pm).products().getExtent(qSpec);
		for (ProductClassificationRelationship supC : allSuperClasses){
			// Parent / Childbeziehung: Parent.Parent ist die Klassifikation, der die Beziehung gehört
			Path parentPath = supC.refGetPath().getParent().getParent();
			// The relationship is a SUPERCLASS one, so its target node receives the owning
			// classification as a child, which makes superclasses the parents in the tree.
			Path childPath = supC.getRelationshipTo().refGetPath();

			// Both ends must be loaded, non-disabled classifications, so every path stored as a
			// child is later found in the map.
			if ((map.get(childPath) != null) && (map.get(parentPath) != null)){

				// The owner records the target as its parent only for the first qualifying target,
				// and only if that target is in subclasssPaths; later relationships still add
				// child links but leave the parent unchanged.
				if (map.get(parentPath).getParent() == null && subclasssPaths.contains(childPath)){
				    map.get(parentPath).setParent(childPath);
				}

				map.get(childPath).addChild(parentPath);
			}
		}
		Node rootNode = map.get(productClass.refGetPath());

		if (rootNode == null){
			ExpBuilder.inst(ExceptionCode.ASSERTION_FAILURE)
				.text("ilegal root node")
			.fire();
		}

		List<Node> result = new ArrayList<Node>();
		boolean isAdmin = Segments.welvobex(pm).admin().userInfo(NoArg.inst()).isAdmin();
		addNodesToList(result,map, rootNode,0, disabledProductClassesPathes, isAdmin);
		return result;
	}

	/**
	 * Appends rootNode at the given level, then recurses into each child with level+1. Example for
	 * a non-admin: a node X outside the BUSINESS_ROOT set whose child Y is inside it gives a true
	 * XOR, so Y is skipped unless X is BUSINESS_ROOT itself. A classification reachable through
	 * several superclasses is appended once per route.
	 */
	private static void addNodesToList(List<Node> result, Map<Path,Node> map, Node rootNode, int level, Collection<Path> disabledProductClassesPathes, boolean isAdmin) throws ServiceException {
		rootNode.depth = level;
		result.add(rootNode);
		for (Path np : rootNode.getChildren()){

			// Kinder nur übernehmen, wenn sie auf derselben Seite der gesammelten Klassen liegen wie der Knoten (außer unter BUSINESS_ROOT)
			if (!(disabledProductClassesPathes.contains(rootNode.getProductClass().refGetPath()) ^ disabledProductClassesPathes.contains(np))
					|| SystemClassifications.BUSINESS_ROOT.path().equals(rootNode.getProductClass().refGetPath())){
				// Admins bekommen unter BUSINESS_ROOT keine Kinder
				if (!isAdmin || !SystemClassifications.BUSINESS_ROOT.path().equals(rootNode.getProductClass().refGetPath())){
					addNodesToList(result, map, map.get(np), level+1, disabledProductClassesPathes, isAdmin);
				}
			}
		}
	}

	/**
	 * A classification with the paths of its children in the tree, its recorded parent and the
	 * depth set during the walk.
	 */
	public static class Node {
		Path parent;
		/**
		 * Zero until addNodesToList appends the node; overwritten on each visit.
		 */
		int depth = 0;
		/**
		 * A set, so a relationship repeated between the same two classifications adds the child
		 * only once.
		 */
		Set<Path> children = new HashSet<Path>();
		final AcoProductClassification productClass;

		public Node(AcoProductClassification productClass) {
			this.productClass = productClass;
		}

		public AcoProductClassification getProductClass() {
			return productClass;
		}

		public Path getParent() {
			return parent;
		}

        private void setParent(Path parent){
            this.parent = parent;
        }

		public Set<Path> getChildren() {
			return children;
		}

		public int getDepth() {
			return depth;
		}

		private void addChild(Path np) {
			children.add(np);
		}
	}
}
